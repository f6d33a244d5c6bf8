/*
 * Builds the P1CMSERA6 request for one account over a date range and turns the reply into one
 * BalanceInfo per LIST1 row. pack signs in through LoginUtils first. It then puts a common header
 * and an entity element under a Transaction root, and the entity carries the account, the start
 * and end dates and the currency. parse checks the bank status and then the returned account
 * against the request. It reads each row's date and balances, falling back to the request currency
 * or the current balance when a value is missing.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 历史余额查询 (P1CMSERA6): one account's closing balance for each day from StDt to EdDt, one
 * LIST1 row (Txn_Dt, Bal) per day.
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    /**
     * Eight digits, year then month then day, with no separators; used for both StDt and EdDt.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public String pack(BankBalanceRequest request) {
        // Sign-in is called on every pack, before any element is built, so the packet is always
        // produced after LoginUtils.login has run.
        LoginUtils.getInstance().login();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header and the entity each get their own Sequence number; the header carries the
        // transaction code from getBizCode.
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence());
        root.addContent(headr);
        Element entity = CommonPacker.packComEntity("O0220001", Sequence.genSequence());
        body.addContent(entity);
        JDomExtUtils.addChildCDData(entity, "Rvl_Rcrd_Num", "1");
        JDomExtUtils.addChildCDData(entity, "AccNo", request.getAcnt().getAccNo());
        JDomExtUtils.addChildCDData(entity, "StDt", request.getStartDate().format(DATE));
        JDomExtUtils.addChildCDData(entity, "EdDt", request.getEndDate().format(DATE));
        JDomExtUtils.addChildCDData(entity, "CcyCd", request.getBankCurrency());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String rspStr) {
        // The preParse result replaces rspStr, so the status check and the XML parse below both
        // read the same preprocessed text.
        rspStr = CommonParser.preParse(rspStr);
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // A failed bank status throws with the bank's code and message in the text, instead of
        // returning an empty balance list.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额银行返回失败。%1$s %2$s。", "HisBalanceImpl_0", "ebg-aqap-banks-cdb-ccip"),
                    bankResp.getResponseCode(), bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String accNo = JDomExtUtils.getChildText(response, "AccNo");
        // An empty AccNo in the reply is accepted; only a non-empty value that differs from the
        // requested account throws.
        if (!StringUtils.isEmpty(accNo) && !request.getAcnt().getAccNo().equals(accNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "HisBalanceImpl_1", "ebg-aqap-banks-cdb-ccip"),
                    request.getAcnt().getAccNo(), accNo));
        }
        // The currency is read once from the response and applied to every row; when it is empty,
        // the request currency is used instead.
        String currency = JDomExtUtils.getChildText(response, "CcyCd");
        List<BalanceInfo> infos = new ArrayList<>(16);
        // Rows keep the order in which the bank lists them; a reply with no LIST1 rows gives an
        // empty balances list, not an error.
        for (Element node : response.getChildren("LIST1")) {
            String date = JDomExtUtils.getChildText(node, "Txn_Dt");
            String bal = JDomExtUtils.getChildText(node, "Bal");
            String avlBal = JDomExtUtils.getChildText(node, "Avl_Bal");
            BalanceInfo info = new BalanceInfo();
            info.setBankAcnt(request.getAcnt());
            info.setBankCurrency(StringUtils.isEmpty(currency) ? request.getBankCurrency() : currency);
            // Appending six zeros turns an eight-digit Txn_Dt into that day at 00:00:00; a missing
            // Txn_Dt becomes the text null000000, which fails to parse and throws
            // DateTimeParseException.
            info.setBalanceDateTime(LocalDateTime.parse(date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // An empty Bal gives zero; a Bal that is not a number throws NumberFormatException out
            // of parse.
            info.setCurrentBalance(StringUtils.isEmpty(bal) ? BigDecimal.ZERO : new BigDecimal(bal));
            // Falls back to the current balance just set, so this line must stay after
            // setCurrentBalance; e.g. Bal 100.50 with no Avl_Bal gives 100.50 for both.
            info.setAvailableBalance(StringUtils.isEmpty(avlBal) ? info.getCurrentBalance() : new BigDecimal(avlBal));
            infos.add(info);
        }
        EBBankBalanceResponse rsp = new EBBankBalanceResponse();
        rsp.setBalances(infos);
        return rsp;
    }

    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Transaction code that pack writes into the common header.
        return "P1CMSERA6";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_2", "ebg-aqap-banks-cdb-ccip");
    }
}
