/*
 * Holds one SKU line of a promotion bill: its change-buy price and cost, discount rate, old retail
 * price and a repeat flag. Every field is annotated with isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_PromotionFullChangeBuyItemEntity {
    @TableColumn(column_name = "F_ChangeBuyCost",isShow = true)
    public BigDecimal F_ChangeBuyCost;

    @TableColumn(column_name = "F_ChangeBuyPrice",isShow = true)
    public BigDecimal F_ChangeBuyPrice;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_DiscountRate",isShow = true)
    public BigDecimal F_DiscountRate;

    /**
     * Primitive boolean, so a missing value is read as false rather than null.
     */
    @TableColumn(column_name = "F_IsRepeatChangeBuy",isShow = true)
    public boolean F_IsRepeatChangeBuy;

    @TableColumn(column_name = "F_ItemSkuId",isShow = true)
    public String F_ItemSkuId;

    @TableColumn(column_name = "F_OldRetailPrice",isShow = true)
    public BigDecimal F_OldRetailPrice;

    @TableColumn(column_name = "F_PromotionBillId",isShow = true)
    public String F_PromotionBillId;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;

}
