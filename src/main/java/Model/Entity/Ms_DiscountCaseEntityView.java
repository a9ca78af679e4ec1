/*
 * Holds one discount case record as public fields, each mapped through TableColumn to a column
 * spelled like the field, with isShow true. Rates are BigDecimal, so a missing rate stays null.
 * Method, type and guide price type are int and read 0 when unset.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Ms_DiscountCaseEntityView {
    // 编码
    @TableColumn(column_name = "F_CaseCode", isShow = true)
    public   String  F_CaseCode;

    // 名称
    @TableColumn(column_name = "F_CaseName", isShow = true)
    public   String F_CaseName;
    // 描述
    @TableColumn(column_name = "F_Description", isShow = true)
    public   String F_Description;

    // 打折方式
    @TableColumn(column_name =  "F_DiscountMethod", isShow = true)
    public   int F_DiscountMethod;

    @TableColumn(column_name = "F_DiscountRate", isShow = true)
    // 常规折扣率
    public   BigDecimal F_DiscountRate ;

    // 折扣类型
    @TableColumn(column_name =  "F_DiscountType", isShow = true)
    public   int F_DiscountType ;
    @TableColumn(column_name = "F_GuidePriceType", isShow = true)
    // 指导价类型
    public   int F_GuidePriceType ;

    /**
     * Primitive boolean, so an unset set flag reads false rather than null.
     */
    @TableColumn(column_name = "F_ItemSet", isShow = true)
    // 是否套装
    public   boolean F_ItemSet ;
    @TableColumn(column_name = "F_SpecialDiscountRate", isShow = true)
    // 特殊折扣率
    public   BigDecimal F_SpecialDiscountRate ;
    @TableColumn(column_name = "F_TenantId", isShow = true)
    // 多租户标识
    public   String F_TenantId ;
}
