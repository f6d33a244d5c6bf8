/*
 * Builds and reads the bank's b2e0012 XML exchange, which fetches historical balances for several
 * accounts over one date range in a single request. match selects it only for ordinary accounts,
 * and only when batch query is switched on in the bank configuration and the range ends before
 * today. batchBalance hands the request to the inherited doBiz and copies the balances it returns
 * into a fresh response. pack and parse each take the lock from LoginAccessManager for a short
 * time and release it in finally: pack does so to read the session token, and parse to report the
 * response code to it.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.service.CashPoolHelper;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBatchBalanceImpl extends AbstractBalanceImpl implements IHisBatchBalance {

    /**
     * Shared by pack and parse for release errors, per-record failures and traces of each parsed
     * field.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(HisBatchBalanceImpl.class);


    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Cash-pool status is checked on the header's account, while fixed and aggregator status
        // are checked on the request's account; any one of the three makes flag false.
        boolean flag = !CashPoolHelper.isCashPoolAcnt(request.getHeader().getAcnt().getAccNo()) &&
                !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo()) && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
        // Even an ordinary account is refused unless batch balance query is enabled in the bank
        // configuration.
        flag &= BankBusinessConfig.isBatchBalanceQuery();

        // A null end date returns false. Otherwise only an end date strictly before today matches:
        // yesterday qualifies but today does not.
        if (request.getEndDate() != null && flag) {
            return LocalDate.now().isAfter(request.getEndDate());
        }
        return false;
    }


    @Override
    public String pack(BankBalanceRequest request) {

        // Both dates are written into every account's datescope, so a null date fails here with
        // the localized message, before the lock is taken.
        Objects.requireNonNull(request.getStartDate(), ResManager.loadKDString("开始日期不能为空。", "HisBatchBalanceImpl_0", "ebg-aqap-banks-boc-net", new Object[0]));
        Objects.requireNonNull(request.getEndDate(), ResManager.loadKDString("截止日期不能为空。", "HisBatchBalanceImpl_1", "ebg-aqap-banks-boc-net", new Object[0]));
        List<BankAcnt> bankAcntList = request.getBankAcntList();


        // The lock is needed only to read the token. The finally block releases it even if
        // building the XML throws, and a failed release is logged rather than allowed to replace
        // the result.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0012");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0012-rq");
            // Writes one b2e0012-rq per account, each with the same range, and BASIC_ISO_DATE
            // gives eight-digit yyyyMMdd values. An empty account list still yields a valid header
            // with an empty trn element.
            for (BankAcnt acnt : bankAcntList) {
                Element rq = JDomUtils.addChild(trn, "b2e0012-rq");
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
                Element datescope = JDomUtils.addChild(rq, "datescope");
                JDomUtils.addChild(datescope, "from", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
                JDomUtils.addChild(datescope, "to", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));

            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
                logger.error("批量历史余额接口查询打包异常", e);

            }
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");

        // trans, the trn element and status are assumed present; a missing one ends parse with a
        // NullPointerException.
        Element trn = trans.getChild("trn-b2e0012-rs");

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The top-level code is handed to the token check before it is judged, so the login state
        // learns about session problems even when the request failed.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        // Any top-level code other than B001 fails the whole batch, and the code and message are
        // joined into the error text.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询历史余额失败:%s。", "HisBatchBalanceImpl_4", "ebg-aqap-banks-boc-net", new Object[0]), rspcod + rspmsg));
        }


        List<BalanceInfo> hisBalanceList = new ArrayList<>(16);

        List rsList = trn.getChildren("b2e0012-rs");

        for (Iterator iterator = rsList.iterator(); iterator.hasNext(); ) {
            Element rs = (Element) iterator.next();
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");
            // A failed account is logged and skipped, so it does not stop the other accounts in
            // the same response.
            if (!"B001".equals(another_rspcod)) {
                logger.error("查询历史余额失败:" + another_rspcod + another_rspmsg);
                continue;
            }
            Element account = rs.getChild("account");
            String actacn = account.getChildTextTrim("actacn");
            logger.info("解析到中行返回的'账号'为" + actacn);

            String curcde = account.getChildTextTrim("curcde");
            logger.info("解析到中行返回的'余额币种'为" + curcde);

            Element balance = rs.getChild("balance");
            String bokbal = balance.getChildTextTrim("bokbal");
            logger.info("解析到中行返回的'本日期初余额'为" + bokbal);

            String avabal = balance.getChildTextTrim("avabal");
            logger.info("解析到中行返回的'本日期末余额'为" + avabal);


            String baldat = rs.getChildTextTrim("baldat");
            logger.info("解析到中行返回的'余额日期'为" + baldat + "");

            // bokbal becomes the last-day available balance, and avabal fills both current and
            // available. An empty or non-numeric amount throws out of parse and ends the whole
            // batch.
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setLastDayAvlBalance(new BigDecimal(bokbal));
            balanceInfo.setCurrentBalance(new BigDecimal(avabal));
            balanceInfo.setAvailableBalance(new BigDecimal(avabal));
            BankAcnt bankAcnt = new BankAcnt();
            balanceInfo.setBankAcnt(bankAcnt);


            // A record in any currency other than the requested one is dropped with only an info
            // log, even though its balances are already filled in.
            if (!request.getCurrency().equals(curcde)) {
                logger.info("银行返回历史余额币种" + curcde + "与查询币种" + request.getCurrency() + "不一致，忽略该条记录");
                continue;
            }
            balanceInfo.setBankCurrency(request.getBankCurrency());

            if (!StrUtil.isEmpty(baldat)) {
                try {
                    // baldat is expected as yyyyMMdd and is stamped at 23:59:59 of that day. A
                    // value of any other shape fails to parse, and that record is skipped.
                    balanceInfo.setBalanceDateTime(LocalDateTime.parse(baldat + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                } catch (Exception e) {
                    logger.error("银行返回历史余额日期" + baldat + "与预期格式不一致", e);
                    continue;
                }
                // The account number is set only on records that are kept.
                bankAcnt.setAccNo(actacn);
                hisBalanceList.add(balanceInfo);
            } else {
                // A record without a date is logged and left out of the result.
                logger.error("银行返回的历史余额日期为空.");
            }


        }

        // The list is empty when every record was skipped.
        return new EBBankBalanceResponse(hisBalanceList);
    }

    @Override
    public EBBankBalanceResponse batchBalance(BankBalanceRequest request) {
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        try {
            EBBankBalanceResponse response = doBiz(request);
            balanceInfos.addAll(response.getBalances());
        } catch (EBServiceException e) {
            throw new EBServiceException(e);
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public int limit() {
        // Reports 15 to the framework; nothing in this class reads the value.
        return 15;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Must match the code that pack passes to Packer.getHeader.
        return "b2e0012";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("b2e0012历史余额查询", "HisBatchBalanceImpl_3", "ebg-aqap-banks-boc-net", new Object[0]);
    }


}
