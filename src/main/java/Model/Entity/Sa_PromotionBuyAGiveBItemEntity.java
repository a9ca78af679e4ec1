/*
 * Holds one line of a buy-and-give promotion. It records the bought SKU with its cost and buy
 * type, and the given SKU with its cost and give type. It also holds an added amount and the
 * owning bill through F_PromotionBillId.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_PromotionBuyAGiveBItemEntity {
    @TableColumn(column_name = "F_AddAmount",isShow = true)
    public BigDecimal F_AddAmount;

    @TableColumn(column_name = "F_BuyCost",isShow = true)
    public BigDecimal F_BuyCost;

    @TableColumn(column_name = "F_BuyType",isShow = true)
    public int F_BuyType;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_GiveItemCost",isShow = true)
    public BigDecimal F_GiveItemCost;

    @TableColumn(column_name = "F_GiveItemSkuId",isShow = true)
    public String F_GiveItemSkuId;

    /**
     * F_GiveSkuName and F_SkuName are the only fields here annotated with isShow false; every
     * other field uses true.
     */
    @TableColumn(column_name = "F_GiveSkuName",isShow = false)
    public String F_GiveSkuName;

    @TableColumn(column_name = "F_GiveType",isShow = true)
    public int F_GiveType;

    @TableColumn(column_name = "F_ItemSkuId",isShow = true)
    public String F_ItemSkuId;

    @TableColumn(column_name = "F_PromotionBillId",isShow = true)
    public String F_PromotionBillId;

    @TableColumn(column_name = "F_SkuName",isShow = false)
    public String F_SkuName;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;

}
