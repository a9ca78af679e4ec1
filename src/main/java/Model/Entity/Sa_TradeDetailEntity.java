/*
 * Holds one line of a sale: the item and its codes, unit and quantity, and prices from buy and
 * retail through member, special and promotional ones. It also records discounts, integral use and
 * references to promotion bills. The class has no annotations and no logic. Its int fields start
 * at 0, and its BigDecimal and String fields start at null.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_TradeDetailEntity {
    public String F_Id;
    // 单据ID
    public String F_TradeMasterId;
    // 商品编码
    public String F_ItemSkuCode;
    // 商品名称
    public String F_ItemSkuName;
    public String F_ItemSkuId; // 商品Id
    // 商品条码
    public String F_BarCode;

    public String F_UnitCode;
    public String F_UnitName;
    // 进货价
    public java.math.BigDecimal F_BuyPrice;
    // 交易价格
    public java.math.BigDecimal F_ActualPrice;
    // 消费数量
    public java.math.BigDecimal F_Amount;
    // 销售金额
    public java.math.BigDecimal F_BuyCost;

    public String F_BatchNO;
    public String F_PromotionId;
    // 原价
    public java.math.BigDecimal F_LastPrice;
    // 零售价
    public java.math.BigDecimal F_RetailPrice;
    /**
     * This is an int code that defaults to 0, like F_SortCode and F_SalesStatus below.
     */
    public int F_LeastPriceSourceType;
    // 折后金额
    public java.math.BigDecimal F_DiscountAmount;
    // 折扣率
    public java.math.BigDecimal F_DiscountRate;
    public java.math.BigDecimal F_PromotionalDiscountPrice;
    public java.math.BigDecimal F_PromotionalDiscountRate;
    public String F_ReurnTradeDetailId;
    // 退货单号
    public String F_RetrunBillNo;
    public int F_SortCode;
    // 使用积分
    public java.math.BigDecimal F_IntegralCost;
    // 抵扣现金
    public java.math.BigDecimal F_DecIntegralCost;
    /**
     * Integer rather than int, so a null value can pass through without unboxing; PosItemSku
     * declares the same field with the same type.
     */
    public Integer F_IsWeighInWeight;   // 称重计重
    public String F_PromotionItemId;
    public String F_MeteringType;

    public String F_Description;
    /**
     * Creation time is held as a String, the same way PosLogEntity holds F_OperationTime.
     */
    public String F_CreatorTime;
    public String F_CreatorUserId;
    public String F_TenantId;

    public  BigDecimal F_MemberPrice;
    public BigDecimal F_MemberDiscountPrice;
    public BigDecimal F_MemberDiscountRate;
    public String F_MemberSpecialBillId;
    public BigDecimal F_MemberSpecialPrice;
    public String F_RetailSpecialBillId;
    public BigDecimal F_RetailSpecialPrice;
    public int F_SalesStatus; // 销售状态
    public String F_InputValue;
    public String F_SalespersonId; // 导购
    public String F_PromotionDiscountBillId;   //单品或整单活动id

}
