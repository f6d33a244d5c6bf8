/*
 * Builds the P1CMSER18 batch balance request for a list of accounts and turns the bank's reply
 * into one BalanceInfo per requested account. The reply is checked in two layers, first the
 * front-end wrapper and then the bank message inside it. After that, record counts are checked and
 * entries are paired with accounts by position. doBiz logs in through LoginUtils before handing
 * the request to the inherited doBiz. match keeps accounts that PaymentUtils.isCaiziAcnt flags out
 * of this implementation.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.banks.ccb.ccip.utils.PaymentUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 批量余额查询（P1CMSER18）<br>
 * 交易代码： P1CMSER18<br>
 */
public class BatchBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    /**
     * Writes one LIST1 block per account in request order, and Rvl_Rcrd_Num carries the same
     * count, so three accounts give "3" and three LIST1 blocks. Every block uses account type code
     * "1" and the request-level currency, so all accounts in one batch share a currency. The
     * header and the entity each draw their own value from Sequence.genSequence.
     */
    public String pack(BankBalanceRequest bankBalanceRequest) {
        List<BankAcnt> acnts = bankBalanceRequest.getBankAcntList();
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        String txCode = "P1CMSER18";
        Element headr = CommonPacker.packCommonHeader(txCode, Sequence.genSequence());
        root.addContent(headr);
        String funCod = "00000886";
        Element request = CommonPacker.packComEntity(funCod, Sequence.genSequence());
        JDomExtUtils.addChild(body, request);

        int size = acnts.size();
        JDomExtUtils.addChildCDData(request, "Rvl_Rcrd_Num", Integer.toString(size));
        for (int i = 0; i < size; i++) {
            Element list1 = JDomExtUtils.addChild(request, "LIST1");
            JDomExtUtils.addChildCDData(list1, "Cash_Cst_AccNo", acnts.get(i).getAccNo());
            JDomExtUtils.addChildCDData(list1, "CshMgt_Acc_TpCd", "1");
            JDomExtUtils.addChildCDData(list1, "CcyCd", bankBalanceRequest.getBankCurrency());
        }

        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Fails fast when the front-end wrapper or the bank reply reports failure. The exception text
     * appends the response code directly followed by the response message.
     */
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        CCBHCBankResponse ccbhcBankResponse = CommonParser.getFrontResponse(rspStr);
        if (!ccbhcBankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "BatchBalanceImpl_9", "ebg-aqap-banks-ccb-ccip", new Object[0]), ccbhcBankResponse.getResponseCode() + ccbhcBankResponse.getResponseMessage()));
        }
        // rspStr is replaced by the inner bank message, so the bank check and the XML parsing
        // below read the bank payload rather than the wrapper.
        rspStr = ccbhcBankResponse.getBankMsg();
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s", "BatchBalanceImpl_10", "ebg-aqap-banks-ccb-ccip", new Object[0]), bankResp.getResponseCode() + bankResp.getResponseMessage()));
        }

        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        EBBankBalanceResponse rsp = new EBBankBalanceResponse();

        List<BankAcnt> acnts = bankBalanceRequest.getBankAcntList();
        BalanceInfo info = null;

        // The LIST1 entries are paired with the requested accounts by index, so the reply must
        // keep the request order.
        List<Element> list = response.getChildren("LIST1");
        int size = list.size();

        // If three accounts were requested and only two LIST1 entries came back, this throws with
        // both counts in the message instead of pairing the wrong accounts.
        if (acnts.size() != size) {
            String errorMsg = String.format(ResManager.loadKDString("请求的账号条数和返回的条数不一致,请求条数为：%s", "BatchBalanceImpl_11", "ebg-aqap-banks-ccb-ccip", new Object[0]), new Object[]{Integer.valueOf(acnts.size())}) + String.format(ResManager.loadKDString(" 返回条数为:%s。", "BatchBalanceImpl_12", "ebg-aqap-banks-ccb-ccip", new Object[0]), new Object[]{Integer.valueOf(size)});

            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        String count = response.getChildText("Rvl_Rcrd_Num");

        // The bank's own Rvl_Rcrd_Num must match the LIST1 entries actually present; for example,
        // "3" with two entries is rejected.
        if (size != Integer.parseInt(count)) {
            String errorMsg = String.format(ResManager.loadKDString("返回给出的循环记录条数,跟实际返回的条数不一致,返回给出的循环记录条数为：%s", "BatchBalanceImpl_13", "ebg-aqap-banks-ccb-ccip", new Object[0]), new Object[]{count}) + String.format(ResManager.loadKDString(" 实际返回条数为：%s。", "BatchBalanceImpl_14", "ebg-aqap-banks-ccb-ccip", new Object[0]), new Object[]{Integer.valueOf(size)});

            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        List<BalanceInfo> infos = new ArrayList<>(16);

        for (int i = 0; i < size; i++) {
            Element ele = list.get(i);
            BankAcnt acnt = acnts.get(i);

            String currency = JDomExtUtils.getChildText(ele, "CcyCd");
            String accAvlBal = JDomExtUtils.getChildText(ele, "Acc_Avl_Bal");
            String ystdBl = JDomExtUtils.getChildText(ele, "YstdBl");
            String infRpt_AcBa = JDomExtUtils.getChildText(ele, "InfRpt_AcBa");
            String accNo = JDomExtUtils.getChildText(ele, "Cash_Cst_AccNo");

            // The info is built and added before the account check, so an entry whose account does
            // not match stays in the result and carries an error rather than being dropped. Its
            // balance time is the local clock at parse time, not a time sent by the bank.
            info = new BalanceInfo();
            info.setBankAcnt(acnt);
            info.setBankCurrency(currency);
            info.setBalanceDateTime(LocalDateTime.now());
            infos.add(info);

            if (acnt.getAccNo().equals(accNo)) {
                // An empty Acc_Avl_Bal sets both balances to zero, while YstdBl is still read
                // below.
                if (StringUtils.isEmpty(accAvlBal)) {
                    info.setAvailableBalance(BigDecimal.valueOf(0L));
                    info.setCurrentBalance(BigDecimal.valueOf(0L));
                } else {
                    info.setAvailableBalance(new BigDecimal(accAvlBal));
                    // The config chooses InfRpt_AcBa as the current balance when the bank sends it;
                    // otherwise the current balance copies the available balance.
                    if (BankBusinessConfig.currentBalanceChoose() && !StringUtils.isEmpty(infRpt_AcBa)) {
                        info.setCurrentBalance(new BigDecimal(infRpt_AcBa));
                    } else {
                        info.setCurrentBalance(new BigDecimal(accAvlBal));
                    }
                }
                // The last-day balance is filled only when YstdBl is present; otherwise it is left
                // untouched.
                if (!StringUtils.isEmpty(ystdBl)) {
                    info.setLastDayAvlBalance(new BigDecimal(ystdBl));
                }
            } else {
                String errMsg = String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "BatchBalanceImpl_15", "ebg-aqap-banks-ccb-ccip", new Object[0]), new Object[]{acnt.getAccNo(), accNo});

                info.setError(errMsg);
            }
        }

        rsp.setBalances(infos);
        return rsp;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // The login must happen before the inherited doBiz runs, because that flow builds and
        // sends the request.
        EBGLogger logger = EBGLogger.getInstance().getLogger(BatchBalanceImpl.class);
        LoginUtils.login(logger);
        EBBankBalanceResponse response = super.doBiz(request);

        return response;
    }


    public String getDeveloper() {
        return "";
    }


    public String getBizCode() {
        return "";
    }


    public String getBizDesc() {
        return "";
    }


    public int limit() {
        return 10;
    }


    /**
     * The check uses the header account rather than the account list, so it returns true only when
     * PaymentUtils.isCaiziAcnt rejects that header account.
     */
    @Override
    public boolean match(BankBalanceRequest request) {
        return !PaymentUtils.isCaiziAcnt(request.getHeader().getAcnt().getAccNo());
    }
}
