/*
 * Holds one integral case range record that points to an integral case. It carries its own
 * cash-only and zero-price switches, bill-level score and cost amounts, and retail and trade
 * accumulation rules with their rates. It also holds audit fields, organize limits, name, select
 * value and tenant. Every field is public and tagged with TableColumn naming a column spelled like
 * the field, with isShow true. Amount and rate fields are BigDecimal and can be null, while case
 * type, rules and select are int and read 0.
 */
package Model.Entity;

import java.math.BigDecimal;
import java.sql.Date;

public class Ms_IntegralCaseRangeEntityView {

    // 方案类型
    @TableColumn(column_name =  "F_CaseType", isShow = true)
    public   int  F_CaseType ;

    // 创建时间
    @TableColumn(column_name =   "F_CreatorTime", isShow = true)
    public   Date F_CreatorTime ;

    @TableColumn(column_name =   "F_CreatorUserId", isShow = true)
    // 创建用户Id
    public   String  F_CreatorUserId ;

    @TableColumn(column_name =   "F_Description", isShow = true)
    // 说明
    public   String F_Description  ;

    @TableColumn(column_name =   "F_EnabledMark", isShow = true)
    // 启用标识
    public   Boolean F_EnabledMark ;

    @TableColumn(column_name =  "F_IntegralCaseId", isShow = true)
    // 积分方案Id
    public   String F_IntegralCaseId ;

    @TableColumn(column_name =   "F_IsOnlyCashJf", isShow = true)
    // 仅现金消费积分
    public   Boolean F_IsOnlyCashJf ;

    @TableColumn(column_name =   "F_IsZeroNotJf", isShow = true)
    // 实际价格为零时不计算积分
    public   Boolean F_IsZeroNotJf ;

    @TableColumn(column_name =   "F_LastModifyTime", isShow = true)
    // 最后修改时间
    public   Date F_LastModifyTime;

    @TableColumn(column_name =   "F_LastModifyUserId", isShow = true)
    // 最后修改用户Id
    public   String F_LastModifyUserId  ;
    @TableColumn(column_name =   "F_LimitOrganizes", isShow = true)
    // 授权机构
    public   String  F_LimitOrganizes ;

    @TableColumn(column_name =   "F_MaxScoreBill", isShow = true)
    // 单据最高积分
    public   BigDecimal F_MaxScoreBill   ;

    /**
     * BigDecimal like the bill score above, so compare the two with compareTo rather than equals:
     * 1.0 and 1.00 are not equal by equals because their scales differ, yet compareTo returns 0.
     */
    @TableColumn(column_name =   "F_MinCostBill", isShow = true)
    public   BigDecimal F_MinCostBill ;

    @TableColumn(column_name = "F_RangeName", isShow = true)
    // 有效期名称
    public   String  F_RangeName  ;
    @TableColumn(column_name =  "F_RetailPriceIntegral", isShow = true)
    // 零售价积分
    public   BigDecimal F_RetailPriceIntegral  ;
    /**
     * The retail rule is an int while its rate below is BigDecimal; the trade rule and rate
     * further down follow the same split.
     */
    @TableColumn(column_name =  "F_RetailTjRule", isShow = true)
    // 零售价累计积分规则
    public   int F_RetailTjRule   ;
    @TableColumn(column_name =  "F_RetailTjRuleRate", isShow = true)
    // 零售价累计积分比例
    public   BigDecimal F_RetailTjRuleRate ;


    @TableColumn(column_name =  "F_Select", isShow = true)
    // 应用范围
    public   int F_Select ;

    @TableColumn(column_name =  "F_SpecialPriceIntegral", isShow = true)
    // 特价积分
    public   BigDecimal F_SpecialPriceIntegral  ;

    @TableColumn(column_name =  "F_TenantId", isShow = true)
    // 多租户标识
    public   String F_TenantId   ;

    @TableColumn(column_name =  "F_TradeTjRule", isShow = true)
    // 交易累计积分规则
    public   int F_TradeTjRule ;

    @TableColumn(column_name =  "F_TradeTjRuleRate", isShow = true)
    // 交易累计积分比例
    public   BigDecimal F_TradeTjRuleRate ;
}
