/*
 * Holds one item row of a discount case range: the discount case id, item class and brand ids,
 * normal and special rates, discount type, range item id, sort code and tenant. All fields are
 * public and carry TableColumn with a column spelled like the field, with isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Ms_DiscountCaseRangeItemEntityView {

    // 折扣方案Id
    @TableColumn(column_name =  "F_DiscountCaseId", isShow = true)
    public   String  F_DiscountCaseId ;

    @TableColumn(column_name =  "F_DiscountRate", isShow = true)
    // 常规折扣率
    public   BigDecimal  F_DiscountRate ;

    // 折扣类型
    @TableColumn(column_name =  "F_DiscountType", isShow = true)
    public   String F_DiscountType ;
    // 品牌Id
    @TableColumn(column_name =  "F_ItemBrandId", isShow = true)
    public   String F_ItemBrandId;
    // 分类Id
    @TableColumn(column_name =  "F_ItemClassId", isShow = true)
    public   String F_ItemClassId ;

    // 范围项Id
    @TableColumn(column_name = "F_RangeItemId", isShow = true)
    public   String F_RangeItemId ;
    // 排序码
    @TableColumn(column_name = "F_SortCode", isShow = true)
    public   int F_SortCode ;

    /**
     * The special rate sits beside the normal rate above; both are BigDecimal and can be null,
     * while the sort code is int and reads 0.
     */
    @TableColumn(column_name = "F_SpecialDiscountRate", isShow = true)
    // 特殊折扣率
    public   BigDecimal F_SpecialDiscountRate ;

    @TableColumn(column_name = "F_TenantId", isShow = true)
    // 多租户标识
    public   String F_TenantId ;
}
