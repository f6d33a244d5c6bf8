/*
 * Queries the historical balances of a single account over a date range. There are two message
 * formats: P1CMSERC4 is used when PaymentUtils.isCaiziAcnt flags the header account, and P1CMSERA6
 * is used otherwise. pack and parse each make this choice on the same test, so the request format
 * and its parser stay paired. doBiz replaces the inherited flow with its own sequence: log in,
 * pack, open a connection, send, receive, unwrap the front-end reply, then parse the bank message.
 * Any exception on that path is rethrown as a service exception. hisBalance simply runs doBiz.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.balance;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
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
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 历史余额查询<br>
 * 交易代码： P1CMSERA6（财资账户为 P1CMSERC4）<br>
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    /**
     * This shared static logger is passed to LoginUtils.login at the start of every doBiz call.
     */
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    /**
     * The branch must match the one in parse. Otherwise a P1CMSERC4 reply would be read by the
     * P1CMSERA6 parser, or the other way round.
     */
    public String pack(BankBalanceRequest request) {
        if (PaymentUtils.isCaiziAcnt(request.getHeader().getAcnt().getAccNo()))
            return packCaiziHisBalance(request);
        else
            return packNomalHisBalance(request);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        if (PaymentUtils.isCaiziAcnt(request.getHeader().getAcnt().getAccNo()))
            return parseCaiziHisBalance(request, responseStr);
        else
            return parseNormalHisBalance(request, responseStr);
    }

    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        return doBiz(request);
    }

    public LocalDate limitDate() {
        return null;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "P1CMSERA6";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        rqst.getHeader().getBizSeqID();
        String requestData, responseData;
        try {
            LoginUtils.login(logger);
            requestData = pack(rqst);
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            try (OutputStream os = getOutputStream(connection)) {
                send(os, requestData);
                try (InputStream is = getInputStream(connection)) {
                    responseData = recv(is);
                    CCBHCBankResponse rsp = CommonParser.getFrontResponse(responseData);
                    if (!rsp.isSuccess()) {
                        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "HisBalanceImpl_3", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                                rsp.getResponseCode() + rsp.getResponseMessage()));
                    }
                    // Only the bank message inside the front-end reply reaches parse, which is why
                    // neither parser checks the wrapper itself.
                    responseData = rsp.getBankMsg();
                    EBBankBalanceResponse response = parse(rqst, responseData);

                    return response;
                }
            }
        } catch (Exception e) {

            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The P1CMSERA6 layout places the account, start and end dates, and currency directly under
     * the request element, with the record count fixed at "1". Both dates are written as
     * eight-digit yyyyMMdd text.
     */
    public String packNomalHisBalance(BankBalanceRequest rqst) {
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        String txCode = "P1CMSERA6";
        Element headr = CommonPacker.packCommonHeader(txCode, Sequence.genSequence());
        root.addContent(headr);
        String funCod = "00000886";
        Element request = CommonPacker.packComEntity(funCod, Sequence.genSequence());
        JDomExtUtils.addChild(body, request);
        //循环记录条数
        JDomExtUtils.addChildCDData(request, "Rvl_Rcrd_Num", "1");
        //帐号
        JDomExtUtils.addChildCDData(request, "AccNo", rqst.getHeader().getAcnt().getAccNo());
        //开始日期
        JDomExtUtils.addChildCDData(request, "StDt", rqst.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        //结束日期
        JDomExtUtils.addChildCDData(request, "EdDt", rqst.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        //币种
        JDomExtUtils.addChildCDData(request, "CcyCd", rqst.getHeader().getBankCurrency());
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    /**
     * The P1CMSERC4 layout differs from the normal one. Only the account goes inside a LIST1
     * block, while the currency and the Enqr_StDt and Enqr_CODt dates sit on the request element
     * beside it. The record count is again "1" because a single account is queried.
     */
    public String packCaiziHisBalance(BankBalanceRequest rqst) {
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        String txCode = "P1CMSERC4";
        Element headr = CommonPacker.packCommonHeader(txCode, Sequence.genSequence());
        root.addContent(headr);
        String funCod = "00000886";
        Element request = CommonPacker.packComEntity(funCod, Sequence.genSequence());
        JDomExtUtils.addChild(body, request);
        //循环记录条数
        JDomExtUtils.addChildCDData(request, "Rvl_Rcrd_Num", "1");

        Element list1 = JDomExtUtils.addChild(request, "LIST1");
        //帐号
        JDomExtUtils.addChildCDData(list1, "AccNo", rqst.getHeader().getAcnt().getAccNo());
        //币种
        JDomExtUtils.addChildCDData(request, "CcyCd", rqst.getHeader().getBankCurrency());
        //开始日期
        JDomExtUtils.addChildCDData(request, "Enqr_StDt", rqst.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        //结束日期
        JDomExtUtils.addChildCDData(request, "Enqr_CODt", rqst.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    /**
     * The bank result is checked here, because the front-end wrapper was already removed in doBiz.
     */
    public EBBankBalanceResponse parseCaiziHisBalance(BankBalanceRequest rqst, String rspStr) {
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额银行返回失败。%s。", "HisBalanceImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bankResp.getResponseCode() + bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String totalrec = JDomExtUtils.getChildText(response, "TOTAL_REC");
        EBBankBalanceResponse rsp = new EBBankBalanceResponse();
        // When TOTAL_REC is "0", an empty list is returned without reading any LIST1 entries.
        if ("0".equalsIgnoreCase(totalrec)) {
            rsp.setBalances(new ArrayList<>(1));
            return rsp;
        }
        List<Element> list1 = response.getChildren("LIST1");
        List<BalanceInfo> hisBalanceInfos = new ArrayList<>(16);
        for (Element node : list1) {
            String transDateStr = JDomExtUtils.getChildText(node, "Txn_Dt");
            String accAvlBal = JDomExtUtils.getChildText(node, "Avl_Bal");//可用余额
            String cshplBal = JDomExtUtils.getChildText(node, "CshPl_Bal");//当前余额

            BalanceInfo info = new BalanceInfo();
            // Txn_Dt is an eight-digit date. Appending six zeros fits the fourteen-digit pattern,
            // so each balance is stamped at midnight of its transaction day.
            info.setBalanceDateTime(LocalDateTime.parse(transDateStr + "000000",
                    DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // Each balance defaults to zero on its own when missing, so an entry may have a real
            // current balance and a zero available balance.
            if (StringUtils.isEmpty(accAvlBal)) {
                info.setAvailableBalance(new BigDecimal(0));
            } else {
                info.setAvailableBalance(new BigDecimal(accAvlBal));
            }
            if (StringUtils.isEmpty(cshplBal)) {
                info.setCurrentBalance(new BigDecimal(0));
            } else {
                info.setCurrentBalance(new BigDecimal(cshplBal));
            }
            // The account and currency come from the request header, not from the reply, and are
            // the same for every entry.
            info.setBankAcnt(rqst.getHeader().getAcnt());
            info.setBankCurrency(rqst.getHeader().getBankCurrency());
            hisBalanceInfos.add(info);
        }

        rsp.setBalances(hisBalanceInfos);
        return rsp;
    }

    /**
     * Each LIST1 entry has a single Bal value, which always becomes the current balance and
     * becomes the available balance only when the config allows it. The currency is read once from
     * the response-level CcyCd and applied to every entry. Unlike the P1CMSERC4 parser, an empty
     * Bal is not defaulted to zero here.
     */
    public EBBankBalanceResponse parseNormalHisBalance(BankBalanceRequest rqst, String rspStr) {
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额银行返回失败。%s。", "HisBalanceImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bankResp.getResponseCode() + bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        List<Element> list1 = response.getChildren("LIST1");
        List<BalanceInfo> hisBalanceInfos = new LinkedList<>();
        String currency = JDomExtUtils.getChildText(response, "CcyCd");
        for (Element node : list1) {
            String transDateStr = JDomExtUtils.getChildText(node, "Txn_Dt");//交易日期
            String bal = JDomExtUtils.getChildText(node, "Bal");//余额

            BalanceInfo info = new BalanceInfo();
            // Like the P1CMSERC4 parser, this parser pads the eight-digit Txn_Dt with zeros,
            // giving midnight of the transaction day.
            info.setBalanceDateTime(LocalDateTime.parse(transDateStr + "000000",
                    DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            //按配置决定是否同时填写可用余额
            if (BankBusinessConfig.hisBalanceShowAvlBal()) {
                info.setAvailableBalance(new BigDecimal(bal));
            }
            info.setCurrentBalance(new BigDecimal(bal));
            info.setBankAcnt(rqst.getHeader().getAcnt());
            info.setBankCurrency(currency);
            hisBalanceInfos.add(info);
        }
        EBBankBalanceResponse rsp = new EBBankBalanceResponse();
        rsp.setBalances(hisBalanceInfos);
        return rsp;
    }
}
