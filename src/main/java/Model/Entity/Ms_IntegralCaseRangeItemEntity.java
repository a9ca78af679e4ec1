/*
 * Holds one integral case range item: the range it belongs to, its per-point cost amounts, a range
 * item id, sort code, audit fields and tenant. Every field is public and mapped through
 * TableColumn with isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;
import java.sql.Date;

public class Ms_IntegralCaseRangeItemEntity {

    // 创建时间
    @TableColumn(column_name =  "F_CreatorTime", isShow = true)
    public   Date  F_CreatorTime ;

    @TableColumn(column_name =  "F_CreatorUserId", isShow = true)
    // 创建用户Id
    public   String  F_CreatorUserId ;

    // 积分方案范围Id
    @TableColumn(column_name =  "F_IntegralCaseRangeId", isShow = true)
    public   String F_IntegralCaseRangeId ;
    // 最后修改时间
    @TableColumn(column_name =  "F_LastModifyTime", isShow = true)
    public   Date F_LastModifyTime;
    // 最后修改用户Id
    @TableColumn(column_name =  "F_LastModifyUserId", isShow = true)
    public   String F_LastModifyUserId ;

    // 积1分所需金额
    @TableColumn(column_name = "F_OneScoreCost", isShow = true)
    public   BigDecimal F_OneScoreCost ;
    // 范围项Id
    @TableColumn(column_name = "F_RangeItemId", isShow = true)
    public   String F_RangeItemId ;

    @TableColumn(column_name = "F_SortCode", isShow = true)
    // 排序码
    public   int F_SortCode ;

    /**
     * Shares the BigDecimal type of F_OneScoreCost above and can be null, unlike the int sort
     * code.
     */
    @TableColumn(column_name = "F_TOneScoreCost", isShow = true)
    public   BigDecimal F_TOneScoreCost ;

    @TableColumn(column_name = "F_TenantId", isShow = true)
    // 多租户标识
    public   String F_TenantId ;
}
