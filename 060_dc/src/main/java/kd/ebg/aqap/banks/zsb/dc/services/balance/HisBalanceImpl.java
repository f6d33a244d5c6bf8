/*
 * Packs and parses the history-balance exchange, transaction 200114, for a single account and
 * date. pack writes an XML head and a record holding the date, account and currency, serialises it
 * in the request charset and wraps it with ZSB_DC_Packer.buildCommonMsg. recv passes the received
 * text through ZSB_DC_Parser.parseRecvMsg. parse decodes the response with the same charset,
 * rejects any response code other than "0_0000" and turns each returned record into a BalanceInfo.
 */
package kd.ebg.aqap.banks.zsb.dc.services.balance;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zsb.dc.services.ZSB_DC_Packer;
import kd.ebg.aqap.banks.zsb.dc.services.ZSB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 历史余额查询接口
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    /**
     * 如果是历史余额，一定要设置 startDate
     */
    @Override
    public String pack(BankBalanceRequest request) {
        // The head carries the same code that getBizCode returns, plus the bank request sequence
        // from the current request context.
        Element root = ZSB_DC_Packer.buildHead("200114", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element body = JDomUtils.addChild(root, "body");
        Element record = JDomUtils.addChild(body, "record");
        // The start date is sent as an eight-digit yyyyMMdd string.
        JDomUtils.addChild(record, "date", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(record, "accno", request.getAcnt().getAccNo());
        JDomUtils.addChild(record, "cur_code", request.getBankCurrency());

        // The charset comes from the request context, and parse reads it from the same place, so
        // the request and the response use one encoding.
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return ZSB_DC_Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);


        BankResponse rsp = ZSB_DC_Parser.parseResponeCode(root);
        // The match is exact and case-sensitive. On any other code, the bank's code and message go
        // into the service exception.
        if (!"0_0000".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("历史余额查询失败，原因：%1$s,%2$s",
                            "HisBalanceImpl_2", "ebg-aqap-banks-zsb-dc"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }

        Element body = root.getChild("body");
        // Each record becomes one BalanceInfo. A body with no records gives an empty balance list
        // instead of an error.
        List<Element> balanceList = body.getChildren("record");
        List<BalanceInfo> balanceInfos = new ArrayList<BalanceInfo>(16);
        for (Element balanceInfo : balanceList) {
            BalanceInfo info = new BalanceInfo();

            // The balance text goes straight to BigDecimal. A missing or non-numeric balance
            // throws, and the whole parse fails.
            info.setCurrentBalance(new BigDecimal(balanceInfo.getChildTextTrim("balance")));
            String bankCurrency = balanceInfo.getChildTextTrim("cur_code");

            BankAcnt bankAcnt = new BankAcnt();
            // The account number comes from the response record, not from the request.
            bankAcnt.setAccNo(balanceInfo.getChildTextTrim("accno"));
            info.setBankAcnt(bankAcnt);

            info.setBankCurrency(bankCurrency);

            String date = balanceInfo.getChildTextTrim("date");
            // Six zeros are added to the yyyyMMdd date so that the fourteen-digit pattern parses.
            // The result is midnight at the start of the returned day.
            info.setBalanceDateTime(LocalDateTime.parse(date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            balanceInfos.add(info);
        }
        return new EBBankBalanceResponse(balanceInfos);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "acme";
    }

    @Override
    public String getBizCode() {
        return "200114";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("200114(历史余额)", "HisBalanceImpl_1", "ebg-aqap-banks-zsb-dc");
    }

    @Override
    public String recv(InputStream inputStream) {
        // The text from the superclass's recv is processed by ZSB_DC_Parser.parseRecvMsg, and that
        // processed text is what this method returns.
        return ZSB_DC_Parser.parseRecvMsg(super.recv(inputStream));
    }
}
