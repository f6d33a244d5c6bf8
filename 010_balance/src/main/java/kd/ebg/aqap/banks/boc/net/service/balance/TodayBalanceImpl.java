/*
 * Queries today's balance through the bank's b2e0005 XML exchange for accounts that are not
 * cash-pool, fixed or aggregator accounts. pack writes one request per account, and parse reads
 * only the first per-account result, turning it into a single BalanceInfo stamped with the current
 * time. After that, parse fills in the previous day's available balance by running HisBalanceImpl
 * for yesterday through getLastDayBalance. The login lock is used as in the batch history query:
 * pack takes it to read the token, and parse takes it to check the response code, and each
 * releases it in finally.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.service.CashPoolHelper;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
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
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * Used for traces of each parsed field and for errors from the last-day lookup.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);


    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Unlike the batch history query, this has no date or configuration condition, so every
        // ordinary account matches.
        return !CashPoolHelper.isCashPoolAcnt(request.getHeader().getAcnt().getAccNo())&&
                !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo())  && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        // Delegates to the inherited doBiz and copies its balances into a new response.
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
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
    public String pack(BankBalanceRequest request) {
        // Each account is sent only as its bank number and account number, with no date range,
        // because the query is for the current balance.
        List<BankAcnt> bankAcntList = request.getBankAcntList();

        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0005");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0005-rq");
            for (BankAcnt acnt : bankAcntList) {
                Element rq = JDomUtils.addChild(trn, "b2e0005-rq");
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                // A failed release is swallowed without logging, so the packed request is still
                // returned.
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        BankAcnt acnt = request.getHeader().getAcnt();
        if (CashPoolHelper.isCashPoolAcnt(acnt.getAccNo())) {


        }
        // parserB2eError is called before any body element is read.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");

        Element trn = trans.getChild("trn-b2e0005-rs");

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The code is reported to the token check before it is judged, so the login state sees
        // session errors even when the request failed.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        // The comparison ignores case here, whereas the batch history parser compares exactly.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败:%s。","TodayBalanceImpl_2","ebg-aqap-banks-boc-net",new Object[0]), rspcod + rspmsg));
        }

        // Only the first b2e0005-rs is read, so the response holds at most one balance even when
        // several accounts were packed.
        Element rs = trn.getChild("b2e0005-rs");
        Element another_status = rs.getChild("status");
        String another_rspcod = another_status.getChildTextTrim("rspcod");
        String another_rspmsg = another_status.getChildTextTrim("rspmsg");
        // A per-account failure throws here, where the batch history parser skips the record
        // instead.
        if (!"B001".equalsIgnoreCase(another_rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败:%s。","TodayBalanceImpl_2","ebg-aqap-banks-boc-net",new Object[0]), another_rspcod + another_rspmsg));

        }
        Element account = rs.getChild("account");
        String actacn = account.getChildTextTrim("actacn");
        log.info("解析到中行返回的'账号'为" + actacn);

        String acntname = account.getChildTextTrim("actname");
        log.info("解析到中行返回的'账户名称'为" + acntname);

        String curcde = account.getChildTextTrim("curcde");
        log.info("解析到中行返回的'余额币种'为" + curcde);

        Element balance = rs.getChild("balance");
        String bokbal = balance.getChildTextTrim("bokbal");

        String avabal = balance.getChildTextTrim("avabal");
        // A blank available balance defaults to "0.00". bokbal has no default, so a blank bokbal
        // makes the BigDecimal constructor throw.
        avabal = StringUtils.defaultIfBlank(avabal, "0.00");

        log.info("解析到中行返回的'当前余额'为" + bokbal);
        log.info("解析到中行返回的'可用余额'为" + avabal);

        String baldat = rs.getChildTextTrim("baldat");
        log.info("解析到中行返回的'余额日期'为" + baldat + "");


        List<BalanceInfo> balances = new ArrayList<>( 1 );
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        balanceInfo.setCurrentBalance(new BigDecimal(bokbal));
        balanceInfo.setAvailableBalance(new BigDecimal(avabal));

        BankAcnt bankAcnt = new BankAcnt();
        balanceInfo.setBankAcnt(bankAcnt);
        balanceInfo.setBankCurrency(request.getBankCurrency());
        // The time of the call is stored as the balance time, and the bank's baldat is only
        // logged.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());

        bankAcnt.setAccNo(actacn);

        // On a currency mismatch the record is still returned, but it is marked with an error and
        // no last-day lookup is made.
        if (!request.getCurrency().equals(curcde)) {
            log.info("银行返回余额币种" + curcde + "与查询币种" + request.getCurrency() + "不一致，忽略该条记录");
            balanceInfo.setError(String.format(ResManager.loadKDString("银行返回余额币种%1$s与查询币种%2$s不一致，忽略该条记录。","TodayBalanceImpl_3","ebg-aqap-banks-boc-net",new Object[0]), curcde,request.getCurrency()));
            return  new EBBankBalanceResponse(balances);
        }

        try {
            // getLastDayBalance catches its own failures. When no history comes back, it returns a
            // BalanceInfo with no available balance set, and that unset value is copied as is. The
            // zero fallback applies only to exceptions thrown here.
            BalanceInfo lastDayBalance = getLastDayBalance(request);
            balanceInfo.setLastDayAvlBalance(lastDayBalance.getAvailableBalance());
        } catch (Exception e) {
            balanceInfo.setLastDayAvlBalance(BigDecimal.valueOf(0.0));
        }

        return  new EBBankBalanceResponse(balances);
    }

    /**
     * Builds a history request for yesterday as both start and end date, copying accounts,
     * currency, extra data and header from the incoming request. It then takes the available
     * balance of the first record HisBalanceImpl returns. Any Throwable is logged at info level,
     * and the empty BalanceInfo is returned instead.
     */
    private BalanceInfo getLastDayBalance(BankBalanceRequest rqst) {
        BalanceInfo lastDayBalance = new BalanceInfo();
        try {
            LocalDate yesterday = LocalDate.now().minusDays(1);
            BankBalanceRequest bankHisBalanceRequest = new BankBalanceRequest();
            bankHisBalanceRequest.setBankAcntList(rqst.getBankAcntList());
            bankHisBalanceRequest.setCurrency(rqst.getCurrency());
            bankHisBalanceRequest.setStartDate(yesterday);
            bankHisBalanceRequest.setEndDate(yesterday);
            bankHisBalanceRequest.setExtData(rqst.getExtData());
            bankHisBalanceRequest.setHeader(rqst.getHeader());
            EBBankBalanceResponse hisBalance = new HisBalanceImpl().hisBalance(bankHisBalanceRequest);
            List<BalanceInfo> balances = hisBalance.getBalances();
            if(null != balances && balances.size()>0) {
                lastDayBalance.setAvailableBalance(balances.get(0).getAvailableBalance());
                log.info("中行上日余额:"+balances.get(0).getAvailableBalance());
            }
        } catch (Throwable t) {
            log.info("查询中行上日余额出错.", t);
        }
        return lastDayBalance;
    }


    @Override
    public String getDeveloper() {
        return "jane doe";
    }

    @Override
    public String getBizCode() {
        // Must match the code that pack passes to Packer.getHeader.
        return "b2e0005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("今日余额","TodayBalanceImpl_1","ebg-aqap-banks-boc-net",new Object[0]);
    }




}
