/*
 * Builds the payment file for cross-border fund transfers (CBFT) in the ISO 20022 pain.001.001.03
 * credit-transfer XML layout. pack has CITI_DC_CommonPacker write the group header and
 * payment-information block. It then appends one CdtTrfTxInf per payment, carrying the amount,
 * charge bearer, optional intermediary agent, creditor agent, creditor, account, regulatory and
 * remittance data. After the loop it writes the summed amount into the header's CtrlSum.
 * getPayFileName names the file from the first payment's bank batch sequence ID, and match picks
 * the CBFT payments that are not on the SWIFT_DC bank version.
 */
package kd.ebg.aqap.banks.citi.dc.services.payment.cbft;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.citi.dc.CitiMetaDataImpl;
import kd.ebg.aqap.banks.citi.dc.services.payment.CITI_DC_CommonPacker;
import kd.ebg.aqap.banks.citi.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.citi.dc.utils.Helper;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.aqap.proxy.oversea.bank.AbstractOverseaPayImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Payment packer for the CBFT business code; status queries for these payments go through
 * QueryPayImpl, as returned by defaultQueryClass.
 */
public class PayImpl extends AbstractOverseaPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayImpl.class);

    @Override
    public int getBatchSize() {
        // A batch size of 1 makes each request carry a single payment, which is why getPayFileName
        // reads only the first entry.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    /**
     * 获取付款文件名称
     */
    @Override
    public String getPayFileName(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        // The prefix comes from the bank parameter; with prefix "ABC" and batch sequence ID "123"
        // the name is "ABC_123.xml", and with an empty prefix it is "123.xml".
        String prefix = RequestContextUtils.getBankParameterValue(CitiMetaDataImpl.pay_file_name);
        String fileName;
        if (StringUtils.isNotEmpty(prefix))
            fileName = prefix + "_" + paymentInfo.getBankBatchSeqID() + ".xml";
        else fileName = paymentInfo.getBankBatchSeqID() + ".xml";
        logger.info("付款文件名fileName:" + fileName);
        return fileName;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.createRoot("Document");
        // Every element created below gets ns1 set explicitly; a JDOM child left without it would
        // sit in no namespace and be written with xmlns="", so it would fall outside the pain.001
        // schema.
        Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Namespace ns2 = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setNamespace(ns1);
        root.addNamespaceDeclaration(ns2);
        Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns1);
        // The header element is kept so CtrlSum can be filled once all amounts are known;
        // packPayXmlhead has to create a CtrlSum child in ns1, or getChild at the end returns null
        // and addContent fails.
        Element GrpHdr = CITI_DC_CommonPacker.packPayXmlhead(paymentInfos, CstmrCdtTrfInitn, ns1);

        Element PmtInf = CITI_DC_CommonPacker.packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn);
        // The total sums exactly the values written to each InstdAmt, so CtrlSum matches the
        // transactions; BigDecimal addition keeps the larger scale, e.g. 0.00 + 100.5 + 20 gives
        // 120.50.
        BigDecimal totalAmount = new BigDecimal("0.00");
        Helper helper = new Helper();
        for (PaymentInfo info : paymentInfos) {
            Element CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns1);
            Element PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns1);
            JDomUtils.addChild(PmtId, "EndToEndId", info.getBankDetailSeqId()).setNamespace(ns1);
            Element Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns1);
            //InstdAmt节点中的值是金额值，不需要格式化
            BigDecimal amount = info.getAmount();
            // For the overseaPay sub-business type the actual amount and the pay currency (below)
            // replace the plain amount and currency; the value goes out through toString with no
            // formatting.
            if ("overseaPay".equals(info.getSubBizType())) {
                amount = info.getActualAmount();
            }
            Element InstdAmt = JDomUtils.addChild(
                    Amt,
                    "InstdAmt",
                    amount.toString()
            ).setNamespace(ns1);
            totalAmount = totalAmount.add(amount);
            String currency = info.getCurrency();
            if ("overseaPay".equals(info.getSubBizType())) {
                currency = info.getPayCurrency();
            }
            InstdAmt.setAttribute("Ccy", currency);
            //处理费用承担方
            if ("overseaPay".equals(info.getSubBizType())) {
                // overseaPay payments map payer fee type 01 to DEBT, 02 to CRED and 03 to SHAR;
                // any other value writes no ChrgBr.
                if ("01".equals(info.getPayerFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
                } else if ("02".equals(info.getPayerFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
                } else if ("03".equals(info.getPayerFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
                }
            } else {
                // Other payments map fee type 1 to DEBT, 0 to CRED and 2 to SHAR; any other value
                // writes no ChrgBr.
                if ("1".equals(info.getFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
                } else if ("0".equals(info.getFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
                } else if ("2".equals(info.getFeeType())) {
                    JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
                }
            }

            //处理代理行
            String type = PaymentInfoSysFiled.get(info, "proxyAccNoType");
            // The intermediary agent block is written only when the proxyAccNoType system field is
            // set; a bad country or an unknown type then throws and stops the whole file from
            // being packed.
            if (!StringUtils.isEmpty(type)) {
                Element IntrmyAgt1 = JDomUtils.addChild(CdtTrfTxInf, "IntrmyAgt1").setNamespace(ns1);
                Element FinInstnId = JDomUtils.addChild(IntrmyAgt1, "FinInstnId").setNamespace(ns1);
                JDomUtils.addChild(FinInstnId, "BIC", info.getProxyBankSwiftCode()).setNamespace(ns1);
                if (!StringUtils.isEmpty(info.getProxyBankName())) {
                    JDomUtils.addChild(FinInstnId, "Nm", info.getProxyBankName()).setNamespace(ns1);
                }
                // The proxy bank country is matched by code only, with no lookup by name as is
                // done for the beneficiary country below.
                CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(info.getProxyBankCountry());
                if (null == code) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("代理行国家码：%1$s格式不对，或未能从国家代码表中匹配。",
                            "PayImpl_15", "ebg-aqap-banks-citi-dc", new Object[0]), info.getProxyBankCountry()));
                }
                Element PstlAdr = JDomUtils.addChild(FinInstnId, "PstlAdr").setNamespace(ns1);
                JDomUtils.addChild(PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);
                if (!StringUtils.isEmpty(info.getProxyBankAddress())) {
                    JDomUtils.addChild(PstlAdr, "AdrLine", info.getProxyBankAddress()).setNamespace(ns1);
                }

                Element IntrmyAgt1Acct = JDomUtils.addChild(CdtTrfTxInf, "IntrmyAgt1Acct").setNamespace(ns1);
                Element Id = JDomUtils.addChild(IntrmyAgt1Acct, "Id").setNamespace(ns1);
                // IBAN puts the proxy account directly under Id, OTHR nests it in Othr/Id, and any
                // other type is rejected.
                if ("IBAN".equals(type)) {
                    JDomUtils.addChild(Id, "IBAN", info.getProxyAccNo()).setNamespace(ns1);
                } else if ("OTHR".equals(type)) {
                    Element OTHR = JDomUtils.addChild(Id, "Othr").setNamespace(ns1);
                    JDomUtils.addChild(OTHR, "Id", info.getProxyAccNo()).setNamespace(ns1);
                } else {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未知的代理帐号种类：%1$s。",
                            "PayImpl_16", "ebg-aqap-banks-citi-dc", new Object[0]), type));
                }

            }
            Element CdtrAgt = JDomUtils.addChild(CdtTrfTxInf, "CdtrAgt").setNamespace(ns1);
            Element CdtrAgt_FinInstnId = JDomUtils.addChild(CdtrAgt, "FinInstnId").setNamespace(ns1);
            // BIC is optional, but Nm is added even when the beneficiary bank name is empty.
            if (!StringUtils.isEmpty(info.getIncomeSwiftCode())) {
                JDomUtils.addChild(CdtrAgt_FinInstnId, "BIC", info.getIncomeSwiftCode()).setNamespace(ns1);
            }
            //对应文书Benef_Bank
            JDomUtils.addChild(CdtrAgt_FinInstnId, "Nm", info.getIncomeBankName()).setNamespace(ns1);
            Element CdtrAgt_FinInstnId_PstlAdr = JDomUtils.addChild(CdtrAgt_FinInstnId, "PstlAdr").setNamespace(ns1);

            //对应文书Benef_Bank_Address
            String benefitBankAddress = info.getIncomeBankAddress();
            // Helper.addressSplit spreads the beneficiary bank address over child elements of this
            // PstlAdr.
            helper.addressSplit(CdtrAgt_FinInstnId_PstlAdr, benefitBankAddress, ns1);

            //对应文书Benef_Bank_country
            CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
            // The beneficiary country is tried first as a code and then as a name; the resolved
            // code feeds the creditor agent, the creditor address and the HK and US rules below.
            if (null == code) {
                code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
                if (null == code) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款方国家：%1$s 格式不对，或未能从国家代码表中匹配。",
                            "PayImpl_14", "ebg-aqap-banks-citi-dc", new Object[0]), info.getIncomeCountry()));
                }
            }
            JDomUtils.addChild(CdtrAgt_FinInstnId_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);

            //Cdtr （对应文书beneficialName：）
            Element Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns1);
            //对应文书beneficialName：
            String name = info.getIncomeAccName();
            String ctry = code.geteChart2();
            Element Cdtr_PstlAdr = null;
            // A Hong Kong beneficiary name longer than 70 characters is split: for an 85-character
            // name, the first 70 go to Nm and the remaining 15 become an AdrLine in a new PstlAdr.
            // Other names are passed through formatStringByLength with 140.
            if ("HK".equals(ctry) && name.length() > 70) {
                JDomUtils.addChild(Cdtr, "Nm", name.substring(0, 70)).setNamespace(ns1);
                Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns1);
                JDomUtils.addChild(Cdtr_PstlAdr, "AdrLine", name.substring(70)).setNamespace(ns1);
            } else {
                JDomUtils.addChild(Cdtr, "Nm", helper.formatStringByLength(name, 140)).setNamespace(ns1);
            }

            // The PstlAdr already made for a split HK name is reused, so the creditor has one
            // postal address that holds both the name overflow and the address lines.
            if (Cdtr_PstlAdr == null) {
                Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns1);
            }
            //对应文书beneficial_address
            helper.addressSplit(Cdtr_PstlAdr, info.getIncomeAddress(), ns1);
            //对应文书country
            JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);

            //CdtrAcct（对应文书beneficial_account：）
            Element CdtrAcct = JDomUtils.addChild(CdtTrfTxInf, "CdtrAcct").setNamespace(ns1);
            Element CdtrAcct_Id = JDomUtils.addChild(CdtrAcct, "Id").setNamespace(ns1);
            // The beneficiary account is written only in the Othr/Id form, never as IBAN.
            Element CdtrAcct_Id_Othr = JDomUtils.addChild(CdtrAcct_Id, "Othr").setNamespace(ns1);
            //对应文书beneficial_account：
            JDomUtils.addChild(CdtrAcct_Id_Othr, "Id", info.getIncomeAccNo()).setNamespace(ns1);

            //RgltryRptg
            if ("US".equals(ctry)) {
                // US beneficiaries get a regulatory reporting block with type code CACC; no other
                // country does.
                Element RgltryRptg = JDomUtils.addChild(CdtTrfTxInf, "RgltryRptg").setNamespace(ns1);
                Element Dtls = JDomUtils.addChild(RgltryRptg, "Dtls").setNamespace(ns1);
                Element Tp = JDomUtils.addChild(Dtls, "Tp").setNamespace(ns1);
                JDomUtils.addChild(Tp, "Cd", "CACC").setNamespace(ns1);
            }


            String exp = info.getExplanation();
            // Remittance information is added only for a non-empty explanation, cut by
            // Helper.getStrList with length 35 into separate Ustrd lines.
            if (!StringUtils.isEmpty(exp)) {
                Element RmtInf = JDomUtils.addChild(CdtTrfTxInf, "RmtInf").setNamespace(ns1);
                List<String> list = Helper.getStrList(exp, 35);
                for (String string : list) {
                    JDomUtils.addChild(RmtInf, "Ustrd", string).setNamespace(ns1);
                }
            }

        }
        //汇总总金额
        Element CtrlSum = GrpHdr.getChild("CtrlSum", ns1);
        // Filled only after the loop, because the total depends on every transaction above.
        CtrlSum.addContent(totalAmount.toString());
        // Serialized with the charset of the current request context.
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public String getDeveloper() {
        // No developer is reported for this implementation.
        return null;
    }

    @Override
    public String getBizCode() {
        // The same code that match compares against the payment's use code.
        return "CBFT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("CBFT(跨境汇款方式 CROSS BORDER FUND TRANSFER)", "PayImpl_12", "ebg-aqap-banks-citi-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both comparisons ignore case, so "swift_dc" is excluded and "cbft" is accepted.
        return !paymentInfo.getBankVersionID().equalsIgnoreCase("SWIFT_DC") &&
                "CBFT".equalsIgnoreCase(paymentInfo.getUseCN());
    }
}
