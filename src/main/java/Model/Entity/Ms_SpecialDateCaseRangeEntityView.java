/*
 * Holds one special date case range: the special date case and discount case it links, an enabled
 * flag and an integral-or-discount switch. It also holds member birthday period, type and scores,
 * organize limits, name, select value, audit fields and tenant. Every field is public and tagged
 * with TableColumn naming a column spelled like the field, with isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * F_EnabledMark here is primitive boolean and reads false when unset, while F_IntegralOrDiscount
 * is a Boolean that can be null.
 */
public class Ms_SpecialDateCaseRangeEntityView {

    // 创建时间
    @TableColumn(column_name =  "F_CreatorTime", isShow = true)
    public   Date F_CreatorTime ;

    // F_CreatorUserId
    @TableColumn(column_name =  "F_CreatorUserId", isShow = true)
    public   String  F_CreatorUserId ;

    // 折扣方案Id
    @TableColumn(column_name =  "F_DiscountCaseId", isShow = true)
    public   String  F_DiscountCaseId ;
    // F_EnabledMark
    @TableColumn(column_name =  "F_EnabledMark", isShow = true)
    public   boolean F_EnabledMark ;

    // 积分或折扣
    @TableColumn(column_name =  "F_IntegralOrDiscount", isShow = true)
    public   Boolean  F_IntegralOrDiscount ;
    // 最后修改时间
    @TableColumn(column_name =  "F_LastModifyTime", isShow = true)
    public   Date F_LastModifyTime ;
    // 最后修改用户Id
    @TableColumn(column_name =  "F_LastModifyUserId", isShow = true)
    public   String F_LastModifyUserId  ;
    // 授权机构
    @TableColumn(column_name =  "F_LimitOrganizes", isShow = true)
    public   String F_LimitOrganizes  ;

    // 会员生日周期
    @TableColumn(column_name =  "F_MBirthdayPeriod", isShow = true)
    public   int F_MBirthdayPeriod ;
    // 会员生日积分
    @TableColumn(column_name =  "F_MBirthdayScores", isShow = true)
    public   BigDecimal F_MBirthdayScores;
    // 会员生日类型
    @TableColumn(column_name =  "F_MBirthdayType", isShow = true)
    public   int F_MBirthdayType  ;
    @TableColumn(column_name =  "F_RangeName", isShow = true)
    // 有效期名称
    public   String  F_RangeName  ;
    /**
     * Birthday period, birthday type and select are int and read 0 when unset; birthday scores are
     * BigDecimal and can be null.
     */
    @TableColumn(column_name =  "F_Select", isShow = true)
    // 应用范围
    public   int F_Select  ;

    @TableColumn(column_name =  "F_SpecialDateCaseId", isShow = true)
    // 特殊日期方案Id
    public   String F_SpecialDateCaseId  ;

    // 多租户标识
    @TableColumn(column_name =  "F_TenantId", isShow = true)
    public   String F_TenantId  ;


}
