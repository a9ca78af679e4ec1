/*
 * Holds one SKU line of a member special-price promotion bill. It carries old and special buy and
 * retail prices, minimum, maximum and daily minimum buy amounts, and sum and limit totals. It also
 * holds an integral deduction and a special deduction rate. The barcode, the SKU name and the
 * three limit counts are annotated with isShow false.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_PromotionMemberSpecialItemEntityView  {
    @TableColumn(column_name = "F_BarCode",isShow = false)
    public String F_BarCode; // 商品条码

    @TableColumn(column_name = "F_DayMinBuyCost",isShow = true)
    public BigDecimal F_DayMinBuyCost;

    @TableColumn(column_name = "F_DecuctionIntegral",isShow = true)
    public BigDecimal F_DecuctionIntegral;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_ItemSkuId",isShow = true)
    public String F_ItemSkuId;

    /**
     * column_name repeats the field name letter for letter, mixed case included: F_LimitSumCoSt.
     */
    @TableColumn(column_name = "F_LimitSumCoSt",isShow = true)
    public BigDecimal F_LimitSumCoSt;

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

    @TableColumn(column_name = "F_SkuName",isShow = false)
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

    /**
     * These three count fields use column_name values without the F_ prefix, unlike every other
     * field here, and each matches its field name exactly as written.
     */
    @TableColumn(column_name = "toDayLimitCount",isShow = false)
    public BigDecimal toDayLimitCount;

    @TableColumn(column_name = "toMonthLimitCount",isShow = false)
    public BigDecimal toMonthLimitCount;

    @TableColumn(column_name = "toWeekyLimitCount",isShow = false)
    public BigDecimal toWeekyLimitCount;

}
