/*
 * Holds one SKU line of a retail special-price promotion bill. It has a barcode and SKU name, old
 * and special buy and retail prices, minimum and maximum buy amounts, a sum and a special
 * deduction rate. It repeats most fields of Sa_PromotionMemberSpecialItemEntityView but annotates
 * every one of them, barcode and SKU name included, with isShow true. It has no integral,
 * daily-minimum, limit-sum or count fields.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_PromotionRetailSpecialItemEntityView {
    @TableColumn(column_name = "F_BarCode",isShow = true)
    public String F_BarCode;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_ItemSkuId",isShow = true)
    public String F_ItemSkuId;

    @TableColumn(column_name = "F_MaxBuyCost",isShow = true)
    public BigDecimal F_MaxBuyCost;

    @TableColumn(column_name = "F_MinBuyCost",isShow = true)
    public BigDecimal F_MinBuyCost;

    @TableColumn(column_name = "F_OldBuyPrice",isShow = true)
    public BigDecimal F_OldBuyPrice;

    @TableColumn(column_name = "F_OldRetailPrice",isShow = true)
    public BigDecimal F_OldRetailPrice;

    @TableColumn(column_name = "F_PromotionBillId",isShow = true)
    public String F_PromotionBillId;

    @TableColumn(column_name = "F_SkuName",isShow = true)
    public String F_SkuName;

    @TableColumn(column_name = "F_SpecialBuyPrice",isShow = true)
    public BigDecimal F_SpecialBuyPrice;

    @TableColumn(column_name = "F_SpecialDeductionRate",isShow = true)
    public BigDecimal F_SpecialDeductionRate;

    @TableColumn(column_name = "F_SpecialRetailPrice",isShow = true)
    public BigDecimal F_SpecialRetailPrice;

    @TableColumn(column_name = "F_SumCost",isShow = true)
    public  BigDecimal F_SumCost;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;

}
