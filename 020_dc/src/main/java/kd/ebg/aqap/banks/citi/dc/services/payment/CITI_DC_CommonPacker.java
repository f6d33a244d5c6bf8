package kd.ebg.aqap.banks.citi.dc.services.payment;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.banks.citi.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.citi.dc.utils.Helper;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * The parts of the pain.001.001.03 payment file that every CITI payment type shares: the group
 * header and the payment information block with the payer (debtor), its account and its bank.
 * The payer's name, street, city and bank BIC are the account settings of BankBusinessConfig.
 */
public class CITI_DC_CommonPacker {

    private CITI_DC_CommonPacker() {
    }

    /**
     * Adds GrpHdr: the batch serial as MsgId, the count of payments and an empty CtrlSum that the
     * caller fills with the total it packed.
     */
    public static Element packPayXmlhead(List<PaymentInfo> paymentInfos, Element cstmrCdtTrfInitn, Namespace ns) {
        PaymentInfo first = paymentInfos.get(0);
        Element grpHdr = JDomUtils.addChild(cstmrCdtTrfInitn, "GrpHdr").setNamespace(ns);
        JDomUtils.addChild(grpHdr, "MsgId", first.getBankBatchSeqID()).setNamespace(ns);
        JDomUtils.addChild(grpHdr, "CreDtTm", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                .setNamespace(ns);
        JDomUtils.addChild(grpHdr, "NbOfTxs", String.valueOf(paymentInfos.size())).setNamespace(ns);
        JDomUtils.addChild(grpHdr, "CtrlSum").setNamespace(ns);
        Element initgPty = JDomUtils.addChild(grpHdr, "InitgPty").setNamespace(ns);
        JDomUtils.addChild(initgPty, "Nm", payerName(first)).setNamespace(ns);
        return grpHdr;
    }

    /**
     * Adds PmtInf up to the payer's bank, in the namespace of the parent: the batch serial as
     * PmtInfId, transfer, service level NURG for ACH and URGP otherwise, the booking date as the
     * execution date, the payer, its account and currency, and its bank's BIC.
     */
    public static Element packPayXmlPmtInfo(List<PaymentInfo> paymentInfos, Element cstmrCdtTrfInitn) {
        Namespace ns = cstmrCdtTrfInitn.getNamespace();
        PaymentInfo first = paymentInfos.get(0);
        String accNo = first.getAccNo();
        Element pmtInf = JDomUtils.addChild(cstmrCdtTrfInitn, "PmtInf").setNamespace(ns);
        JDomUtils.addChild(pmtInf, "PmtInfId", first.getBankBatchSeqID()).setNamespace(ns);
        JDomUtils.addChild(pmtInf, "PmtMtd", "TRF").setNamespace(ns);
        Element pmtTpInf = JDomUtils.addChild(pmtInf, "PmtTpInf").setNamespace(ns);
        Element svcLvl = JDomUtils.addChild(pmtTpInf, "SvcLvl").setNamespace(ns);
        JDomUtils.addChild(svcLvl, "Cd", "ACH".equalsIgnoreCase(first.getUseCN()) ? "NURG" : "URGP").setNamespace(ns);
        LocalDate date = first.getBookingTime() == null ? LocalDate.now() : first.getBookingTime().toLocalDate();
        JDomUtils.addChild(pmtInf, "ReqdExctnDt", date.format(DateTimeFormatter.ISO_LOCAL_DATE)).setNamespace(ns);

        String country = country(first.getAccCountry());
        Element dbtr = JDomUtils.addChild(pmtInf, "Dbtr").setNamespace(ns);
        JDomUtils.addChild(dbtr, "Nm", payerName(first)).setNamespace(ns);
        Element dbtrAdr = JDomUtils.addChild(dbtr, "PstlAdr").setNamespace(ns);
        String street = BankBusinessConfig.getPayCompanyStreet(accNo);
        if (StringUtils.isNotEmpty(street)) {
            JDomUtils.addChild(dbtrAdr, "StrtNm", street.length() > 70 ? street.substring(0, 70) : street).setNamespace(ns);
        }
        String city = BankBusinessConfig.getBankCity(accNo);
        if (StringUtils.isNotEmpty(city)) {
            JDomUtils.addChild(dbtrAdr, "TwnNm", city).setNamespace(ns);
        }
        JDomUtils.addChild(dbtrAdr, "Ctry", country).setNamespace(ns);

        Element dbtrAcct = JDomUtils.addChild(pmtInf, "DbtrAcct").setNamespace(ns);
        Element othr = JDomUtils.addChild(JDomUtils.addChild(dbtrAcct, "Id").setNamespace(ns), "Othr").setNamespace(ns);
        JDomUtils.addChild(othr, "Id", accNo).setNamespace(ns);
        JDomUtils.addChild(dbtrAcct, "Ccy", first.getCurrency()).setNamespace(ns);

        Element finInstnId = JDomUtils.addChild(JDomUtils.addChild(pmtInf, "DbtrAgt").setNamespace(ns), "FinInstnId")
                .setNamespace(ns);
        String bic = BankBusinessConfig.getBicCode(accNo);
        if (StringUtils.isNotEmpty(bic)) {
            JDomUtils.addChild(finInstnId, "BIC", bic).setNamespace(ns);
        }
        Element agentAdr = JDomUtils.addChild(finInstnId, "PstlAdr").setNamespace(ns);
        JDomUtils.addChild(agentAdr, "Ctry", country).setNamespace(ns);
        return pmtInf;
    }

    /**
     * The whole pain.001 file of a domestic transfer (ACH or DFT): per payment its end-to-end id,
     * amount and currency, who bears the fee, the payee's bank (BIC, CNAPS code as clearing member
     * id, name), the payee and its account, and the explanation in lines of 35.
     */
    public static String packDomesticPay(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Namespace ns = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
        Element root = JDomUtils.createRoot("Document");
        root.setNamespace(ns);
        root.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
        Element init = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns);
        Element grpHdr = packPayXmlhead(paymentInfos, init, ns);
        Element pmtInf = packPayXmlPmtInfo(paymentInfos, init);
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            Element tx = JDomUtils.addChild(pmtInf, "CdtTrfTxInf").setNamespace(ns);
            JDomUtils.addChild(JDomUtils.addChild(tx, "PmtId").setNamespace(ns), "EndToEndId", info.getBankDetailSeqId())
                    .setNamespace(ns);
            Element amt = JDomUtils.addChild(tx, "Amt").setNamespace(ns);
            JDomUtils.addChild(amt, "InstdAmt", info.getAmount().toPlainString()).setNamespace(ns)
                    .setAttribute("Ccy", info.getCurrency());
            total = total.add(info.getAmount());
            String chrgBr = "1".equals(info.getFeeType()) ? "DEBT" : "0".equals(info.getFeeType()) ? "CRED" : "SHAR";
            JDomUtils.addChild(tx, "ChrgBr", chrgBr).setNamespace(ns);
            Element finInstnId = JDomUtils.addChild(JDomUtils.addChild(tx, "CdtrAgt").setNamespace(ns), "FinInstnId")
                    .setNamespace(ns);
            if (StringUtils.isNotEmpty(info.getIncomeSwiftCode())) {
                JDomUtils.addChild(finInstnId, "BIC", info.getIncomeSwiftCode()).setNamespace(ns);
            }
            if (StringUtils.isNotEmpty(info.getIncomeCnaps())) {
                Element clrSysMmbId = JDomUtils.addChild(finInstnId, "ClrSysMmbId").setNamespace(ns);
                JDomUtils.addChild(clrSysMmbId, "MmbId", info.getIncomeCnaps()).setNamespace(ns);
            }
            JDomUtils.addChild(finInstnId, "Nm", info.getIncomeBankName()).setNamespace(ns);
            Element cdtr = JDomUtils.addChild(tx, "Cdtr").setNamespace(ns);
            JDomUtils.addChild(cdtr, "Nm", new Helper().formatStringByLength(info.getIncomeAccName(), 140)).setNamespace(ns);
            Element othr = JDomUtils.addChild(JDomUtils.addChild(JDomUtils.addChild(tx, "CdtrAcct").setNamespace(ns), "Id")
                    .setNamespace(ns), "Othr").setNamespace(ns);
            JDomUtils.addChild(othr, "Id", info.getIncomeAccNo()).setNamespace(ns);
            if (StringUtils.isNotEmpty(info.getExplanation())) {
                Element rmtInf = JDomUtils.addChild(tx, "RmtInf").setNamespace(ns);
                for (String line : Helper.getStrList(info.getExplanation(), 35)) {
                    JDomUtils.addChild(rmtInf, "Ustrd", line).setNamespace(ns);
                }
            }
        }
        grpHdr.getChild("CtrlSum", ns).addContent(total.toPlainString());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    private static String payerName(PaymentInfo info) {
        String company = BankBusinessConfig.getPayCompany(info.getAccNo());
        return StringUtils.isNotEmpty(company) ? company : info.getAccName();
    }

    /** The two-letter code of the payer's country (a code or a name); CN, this bank version's country, when none matches. */
    private static String country(String accCountry) {
        if (StringUtils.isEmpty(accCountry)) {
            return "CN";
        }
        CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(accCountry);
        if (code == null) {
            code = ISOCountryUtils.getInstance().getCountryInfoByName(accCountry);
        }
        return code == null ? "CN" : code.geteChart2();
    }
}
