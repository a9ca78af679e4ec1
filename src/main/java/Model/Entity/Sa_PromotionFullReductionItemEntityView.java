/*
 * Holds one reduction row of a promotion bill. It has an amount, a reduction amount and absorption
 * and special deduction rates, all BigDecimal, plus a description and tenant. Every field is
 * annotated with isShow true.
 */
package Model.Entity;

import java.math.BigDecimal;

public class Sa_PromotionFullReductionItemEntityView {
    @TableColumn(column_name = "F_AbsorptionRate",isShow = true)
    public BigDecimal F_AbsorptionRate;

    @TableColumn(column_name = "F_Amount",isShow = true)
    public BigDecimal F_Amount;

    @TableColumn(column_name = "F_Description",isShow = true)
    public String F_Description;

    @TableColumn(column_name = "F_PromotionBillId",isShow = true)
    public String F_PromotionBillId;

    @TableColumn(column_name = "F_ReductionAmount",isShow = true)
    public BigDecimal F_ReductionAmount;

    @TableColumn(column_name = "F_SpecialDeductionRate",isShow = true)
    public BigDecimal F_SpecialDeductionRate;

    @TableColumn(column_name = "F_TenantId",isShow = true)
    public String F_TenantId;

}
