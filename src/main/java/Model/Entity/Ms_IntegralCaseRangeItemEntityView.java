/*
 * Holds an integral case range item keyed by integral case id, where the entity class uses a range
 * id. It carries per-point costs, range item id, sort code and tenant, each mapped through
 * TableColumn.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Ms_IntegralCaseRangeItemEntityView {

    // 积分方案Id
    @TableColumn(column_name =  "F_IntegralCaseId", isShow = true)
    public   String  F_IntegralCaseId ;

    // 积1分所需金额
    @TableColumn(column_name =  "F_OneScoreCost", isShow = true)
    public   BigDecimal  F_OneScoreCost ;

    // 范围项Id
    @TableColumn(column_name =  "F_RangeItemId", isShow = true)
    public   String F_RangeItemId ;
    // 排序码
    @TableColumn(column_name =  "F_SortCode", isShow = true)
    public   int F_SortCode;
    /**
     * Shares the BigDecimal type of F_OneScoreCost above.
     */
    @TableColumn(column_name =  "F_TOneScoreCost", isShow = true)
    public   BigDecimal F_TOneScoreCost ;

    // 多租户标识
    @TableColumn(column_name = "F_TenantId", isShow = true)
    public   String F_TenantId ;
}
