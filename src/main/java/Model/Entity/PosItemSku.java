/*
 * Holds one SKU row for the point-of-sale item list: codes and names, brand, class, grade, unit,
 * supplier and a set of prices. Callers read and write the public fields directly, and the class
 * has no behaviour of its own. Every field carries a TableColumn annotation whose column_name
 * repeats the field name and whose isShow is true. Money values use BigDecimal for exact decimal
 * arithmetic. Flags use the nullable Boolean wrapper, so an absent value stays null rather than
 * becoming false.
 */
package Model.Entity;

import java.math.BigDecimal;

public class PosItemSku {
    /**
     * column_name and the field name are separate strings, so renaming a field here leaves the
     * annotated column text unchanged, and the reverse.
     */
    @TableColumn(column_name = "F_BarCode",isShow = true)
    public String F_BarCode;

    @TableColumn(column_name = "F_BigPictrueUrl",isShow = true)
    public String F_BigPictrueUrl;

    @TableColumn(column_name = "F_BrandCode",isShow = true)
    public String F_BrandCode;

    @TableColumn(column_name = "F_BrandName",isShow = true)
    public String F_BrandName;

    /**
     * The buy price sits alongside the retail, trade and member prices below. All of them are
     * BigDecimal and start out null, so arithmetic on any of them needs a null check first.
     */
    @TableColumn(column_name = "F_BuyPrice",isShow = true)
    public  BigDecimal F_BuyPrice;

    @TableColumn(column_name = "F_ClassCode",isShow = true)
    public String F_ClassCode;

    @TableColumn(column_name = "F_ClassName",isShow = true)
    public String F_ClassName;

    @TableColumn(column_name = "F_GradeCode",isShow = true)
    public String F_GradeCode;

    @TableColumn(column_name = "F_GradeName",isShow = true)
    public String F_GradeName;

    @TableColumn(column_name = "F_HelpCode",isShow = true)
    public String F_HelpCode;

    /**
     * The Boolean flags from here to F_IsMainSku are wrapper types, so null means the value was
     * never set. Unboxing a null one in a plain if throws NullPointerException.
     */
    @TableColumn(column_name = "F_IsCanSale",isShow = true)
    public Boolean F_IsCanSale;

    @TableColumn(column_name = "F_IsDiscount",isShow = true)
    public Boolean F_IsDiscount;

    @TableColumn(column_name = "F_IsIntegral",isShow = true)
    public Boolean F_IsIntegral;

    @TableColumn(column_name = "F_IsLotManage",isShow = true)
    public Boolean F_IsLotManage;

    @TableColumn(column_name = "F_IsMainSku",isShow = true)
    public Boolean F_IsMainSku;

    /**
     * Unlike the flags above, this field is an Integer, so it can hold more than two states or
     * null. Sa_TradeDetailEntity declares a field with the same name and type.
     */
    @TableColumn(column_name = "F_IsWeighInWeight",isShow = true)
    public Integer F_IsWeighInWeight;   // 称重计重

    @TableColumn(column_name = "F_ItemBrandId",isShow = true)
    public String F_ItemBrandId;

    @TableColumn(column_name = "F_ItemClassId",isShow = true)
    public String F_ItemClassId;

    @TableColumn(column_name = "F_ItemCode",isShow = true)
    public String F_ItemCode;

    @TableColumn(column_name = "F_ItemGradeId",isShow = true)
    public String F_ItemGradeId;

    @TableColumn(column_name = "F_ItemName",isShow = true)
    public String F_ItemName;

    @TableColumn(column_name = "F_MainBarCode",isShow = true)
    public String F_MainBarCode;

    @TableColumn(column_name = "F_ManualPricing",isShow = true)
    public Boolean F_ManualPricing;

    /**
     * Any barcodes beyond F_BarCode and F_MainBarCode are kept together in one String, and this
     * class neither splits nor checks it.
     */
    @TableColumn(column_name = "F_ManyBarCodes",isShow = true)
    public  String F_ManyBarCodes;

    /**
     * F_MemberPrice and the numbered F_MemberPrice1 to F_MemberPrice5 make six separate member
     * price fields, each null until assigned.
     */
    @TableColumn(column_name = "F_MemberPrice",isShow = true)
    public BigDecimal F_MemberPrice;

    @TableColumn(column_name = "F_MemberPrice1",isShow = true)
    public BigDecimal F_MemberPrice1;

    @TableColumn(column_name = "F_MemberPrice2",isShow = true)
    public BigDecimal F_MemberPrice2;

    @TableColumn(column_name = "F_MemberPrice3",isShow = true)
    public BigDecimal F_MemberPrice3;

    @TableColumn(column_name = "F_MemberPrice4",isShow = true)
    public BigDecimal F_MemberPrice4;

    @TableColumn(column_name = "F_MemberPrice5"
    ,isShow = true)
    public BigDecimal F_MemberPrice5;

    @TableColumn(column_name = "F_MeteringType",isShow = true)
    public String F_MeteringType;

    @TableColumn(column_name = "F_RetailPrice",isShow = true)
    public BigDecimal F_RetailPrice;

    @TableColumn(column_name = "F_SkuCode",isShow = true)
    public String F_SkuCode;

    @TableColumn(column_name = "F_SkuName",isShow = true)
    public String F_SkuName;

    @TableColumn(column_name = "F_SpecialCounterId",isShow = true)
    public String F_SpecialCounterId;

    @TableColumn(column_name = "F_Standard",isShow = true)
    public String F_Standard;

    @TableColumn(column_name = "F_Status",isShow = true)
    public String F_Status;

    @TableColumn(column_name = "F_SubShopStop",isShow = true)
    public Boolean F_SubShopStop;

    @TableColumn(column_name = "F_SupplierId",isShow = true)
    public String F_SupplierId;

    @TableColumn(column_name = "F_SupplyCode",isShow = true)
    public String F_SupplyCode;

    @TableColumn(column_name = "F_SupplyName",isShow = true)
    public String F_SupplyName;

    /**
     * The sync time is kept as a String rather than a date type, so any ordering or comparison
     * depends on the text format the caller stores.
     */
    @TableColumn(column_name = "F_SyncTime",isShow = true)
    public String F_SyncTime;

    @TableColumn(column_name = "F_TradePrice",isShow = true)
    public BigDecimal F_TradePrice;

    @TableColumn(column_name = "F_UnitCode",isShow = true)
    public String F_UnitCode;

    @TableColumn(column_name = "F_UnitId",isShow = true)
    public String F_UnitId;

    @TableColumn(column_name = "F_UnitName",isShow = true)
    public String F_UnitName;


}
