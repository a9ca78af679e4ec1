/*
 * Records one discount tied to a trade: its amount, offset cost and int type code, plus optional
 * red envelope and coupon numbers and names. F_TradeMasterId has the same name as the field on
 * Sa_TradeDetailEntity and PosLogEntity.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_TradeDiscountEntity {
    public  String F_Id;
    public  String F_TradeMasterId;
    public  String F_PromotionDiscountBillId;
    public  String F_PromotionItemId;
    // 优惠金额
    public java.math.BigDecimal F_DiscountAmount;
    // 抵消成本
    public java.math.BigDecimal F_Cost;
    // 优惠类型
    public int F_DiscountType;
    // 红包编号
    public  String F_RedEnvelopeNumber;
    // 红包名称
    public String F_RedEnvelopeClass;
    // 优惠券编号
    public  String F_CouponNumber;
    // 优惠券名称
    public String F_CouponClass;
    public String F_Description;
    public String F_CreatorTime;
    public String F_CreatorUserId;
    public String F_TenantId;
}
