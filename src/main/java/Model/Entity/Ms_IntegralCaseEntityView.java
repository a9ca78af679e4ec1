/*
 * Holds one integral case record: code, name, description, form and integral types, several
 * Boolean switches, a lower-than amount, retail and special price integral amounts, and the
 * tenant. Every field is public and tagged with TableColumn naming a column spelled like the
 * field, with isShow true. The switches are Boolean wrappers, so each can be null as well as true
 * or false, and unboxing a null one throws NullPointerException.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Ms_IntegralCaseEntityView {
    // 编码
    @TableColumn(column_name =      "F_CaseCode", isShow = true)
    public   String  F_CaseCode;

    // 名称
    @TableColumn(column_name =      "F_CaseName", isShow = true)
    public   String F_CaseName;


    @TableColumn(column_name =      "F_DeemedAsSpecialOffer", isShow = true)
    // 按特价商品处理
    public   Boolean F_DeemedAsSpecialOffer ;

    // 描述
    @TableColumn(column_name =      "F_Description", isShow = true)
    public   String F_Description  ;

    @TableColumn(column_name =      "F_FormType", isShow = true)
    // 表单类型
    public   int F_FormType ;

    @TableColumn(column_name =      "F_IntegralType", isShow = true)
    // 积分类型
    public   int F_IntegralType ;

    @TableColumn(column_name =      "F_IsOnlyCashJf", isShow = true)
    // 仅现金消费积分
    public   Boolean F_IsOnlyCashJf ;

    @TableColumn(column_name =      "F_IsZeroNotJf", isShow = true)
    // 实际价格为零时不计算积分
    public   Boolean F_IsZeroNotJf ;

    @TableColumn(column_name =      "F_ItemSet", isShow = true)
    // 套装商品
    public   Boolean F_ItemSet ;

    @TableColumn(column_name =      "F_LowerThan", isShow = true)
    // 低于
    public   BigDecimal F_LowerThan ;

    @TableColumn(column_name =      "F_RetailPriceIntegral", isShow = true)
    // 零售价积分
    public   BigDecimal F_RetailPriceIntegral ;

    /**
     * Boolean here, while the range view holds a column of the same name as BigDecimal.
     */
    @TableColumn(column_name =      "F_RetailTjRuleRate", isShow = true)
    // 零售价累计积分规则
    public   Boolean F_RetailTjRuleRate ;

    @TableColumn(column_name =      "F_SpecialPriceIntegral", isShow = true)
    // 特价积分
    public   BigDecimal F_SpecialPriceIntegral ;
    @TableColumn(column_name =      "F_TenantId", isShow = true)
    // 多租户标识
    public   String F_TenantId ;
}
