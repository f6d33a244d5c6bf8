/*
 * Turns one batch of PaymentInfo into the body of a global payment submit request: a header with
 * batch totals, keyed by the first payment's batch sequence id, plus one rd record per payment.
 * Which fields a record gets depends on whether the payer account is foreign according to
 * BankAcntOpService. Foreign payers add a payer BIC, a remark and a payee email. Domestic payers
 * send an empty payee bank code and, for cross-currency payments, trade details. OverseaPayImpl
 * sends the result as is.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.oversea;

import com.icbc.api.request.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.ebg.aqap.banks.icbc.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.common.framework.services.BankAcntOpService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PayPacker {

    public static MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestBizV1 pack(List<PaymentInfo> paymentInfos) {

        MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestBizV1 bizContent = new MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestBizV1();

        bizContent.setTransCode("GLOBALPAY");   //交易码

        // The time comes from this Date in HHmmssSSS form, e.g. 14:05:09.123 gives "140509123";
        // the date comes from TestDateUtil, not from this Date.
        Date date = new Date();
        bizContent.setTranDate(TestDateUtil.getDate()); //交易日期
        bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));    //交易时间
        bizContent.setLanguage("zh_CN");    //语言类型

        // The batch is identified by its first payment's batch sequence id, so the list must be
        // non-empty or get(0) throws. QueryOverseaPayImpl later looks the batch up by this same
        // value.
        bizContent.setfSeqNo(paymentInfos.get(0).getBankBatchSeqID());  //请求唯一标识
        bizContent.setTotalNum(paymentInfos.size());    //支付总笔数
        bizContent.setTotalAmt(PackerUtils.getTotalAmountLong(paymentInfos));    //支付总金额

        List<MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestRdV1> lists = new ArrayList<>(16);
        for (PaymentInfo paymentInfo : paymentInfos) {

            MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestRdV1 rd = new MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestRdV1();

            // Looked up once per payment and reused by every foreign or domestic branch below.
            boolean foreignAccNo = BankAcntOpService.getInstance().isForeignAccNo(paymentInfo.getAccNo());
            // The detail sequence id is sent both here and as erpSeqno; QueryPayParser matches
            // query rows back to payments by erpSeqno.
            rd.setUniBusiId(paymentInfo.getBankDetailSeqID());   //对账唯一标识
            rd.setiSeqNo(paymentInfo.getBankSerialNo());    //请求唯一标识
            rd.setSettleMode("0");  //结算方式
            rd.setPayerAccountNo(paymentInfo.getAccNo());   //付款账号
            rd.setPayerAccountName(paymentInfo.getAccName());   //付款方名称
            rd.setPayerEnAccountName(paymentInfo.getAccName()); //付款方名称(英文)
            rd.setPayerAccountType("1");    //付款方类型
            if (foreignAccNo) {
                rd.setPayerBankBic(BankBusinessConfig.getBicCode(paymentInfo.getAccNo()));  //付款方开户行BIC 境外账号必传
            }
            rd.setCurrency(paymentInfo.getPayCurrency());   //付款账户币种
            rd.setAmount(PackerUtils.getAmountLong(paymentInfo));  //付款金额
            rd.setPayeeCurrency(paymentInfo.getPayCurrency());   //收款币种

            // 1 when is2SameBank is true for the payment, 2 otherwise.
            if (paymentInfo.is2SameBank()) {
                rd.setSysIoFlag("1");   //系统内外标识
            } else {
                rd.setSysIoFlag("2");   //系统内外标识
            }
            rd.setPayeeAccountName(paymentInfo.getIncomeAccName());   //收款方户名
            rd.setPayeeAccountNo(paymentInfo.getIncomeAccNo());   //收款方账号
            rd.setPayeeAccountType("1");    //收款方账户类型
            rd.setPayeeAddress(paymentInfo.getIncomeAddress());   //收款人地址
            rd.setPayeeBankName(paymentInfo.getIncomeBankName());   //收款方银行名称
            if (!foreignAccNo) {
                rd.setPayeeBankCode("");   //收款方银行行号
            }
            rd.setPayeeBankBic(paymentInfo.getIncomeSwiftCode());   //收款方银行BIC
            rd.setPayeePhone(paymentInfo.getMobiles());   //收款方电话号码

            // The country string is tried first as a name, then through getCountryInfo. If both
            // lookups return null, payeeCountry is left unset and the payment is still sent.
            CountryISOCode incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getIncomeCountry());
            if (incomeIsoCode == null) {
                incomeIsoCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
            }
            if (incomeIsoCode != null) {
                rd.setPayeeCountry(incomeIsoCode.geteChart2());   //收款国家编号
            }

            // Trade fields go out only when a domestic payer pays in a different currency, with
            // busyType fixed at 06 and bsFlag 1 or 0 from the bonded goods flag.
            if (!foreignAccNo) {
                if (paymentInfo.isDiffCurrency()) {
                    rd.setContractNo(paymentInfo.getContractNo());   //合同号码
                    rd.setBsFlag(paymentInfo.isBondGoodsFlag() ? "1" : "0");   //保税货物标识
                    rd.setPayProperty(paymentInfo.getPayProperty());   //付款性质
                    rd.setBusyType("06");   //贸易分类
                }
            }

            if (foreignAccNo) {
                rd.setRemark(paymentInfo.getExplanation());   //备注
                rd.setBusType("");   //业务类型
                if (StringUtils.isNotEmpty(paymentInfo.getBeneEmail())) {
                    rd.setPayeeEmailAddress(paymentInfo.getBeneEmail().replaceAll(";", "\\\\|"));   //收款人邮箱地址
                }
            }

            rd.setTransPostScripts(paymentInfo.getExplanation());   //交易附言
            rd.setErpSeqno(paymentInfo.getBankDetailSeqID()); //企业单据号
            rd.setSummary(paymentInfo.getExplanation());   //摘要
            rd.setPurpose(paymentInfo.getExplanation());    //用途
            // Payer fee type 02 gives BEN and 03 gives SHA, case-insensitively; any other value,
            // including null, keeps OUR.
            String feeMode = "OUR"; //默认OUR付款方
            if ("02".equalsIgnoreCase(paymentInfo.getPayerFeeType())) { //收款人
                feeMode = "BEN";
            } else if ("03".equalsIgnoreCase(paymentInfo.getPayerFeeType())) { //共同承担费用
                feeMode = "SHA";
            }
            rd.setFeePayer(feeMode); // 费用承担
            // A missing booking time, or one on a day before today, sends today's date. A booking
            // for today or later sends its own date. Both use yyyy-MM-dd.
            if (paymentInfo.getBookingTime() == null || paymentInfo.getBookingTime().toLocalDate().isBefore(LocalDate.now())) {
                rd.setAppointmentDate(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            } else {
                rd.setAppointmentDate(paymentInfo.getBookingTime().toLocalDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            }
            lists.add(rd);
        }

        bizContent.setRd(lists);

        return bizContent;
    }
}
