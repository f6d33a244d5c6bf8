/*
 * Fetches daily historical balances over a date range through the b2e0012 transaction, for
 * accounts that are not cash-pool, fixed-term or aggregator accounts. pack writes one request
 * block per account in the request's account list, each with the same from/to dates, under a
 * header built from a LoginAccess token. parse checks the outer response code and turns each
 * per-account reply block into a BalanceInfo. It skips blocks that failed, carry a different
 * currency or lack a usable balance date. hisBalance runs the inherited doBiz cycle and copies the
 * resulting balances into a fresh response.
 */
package kd.ebg.aqap.banks.boc.net.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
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

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    EBGLogger log = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest bankBalanceRequest) {
        // The cash-pool test reads the account from the request header, while the fixed and
        // aggregator tests use the request's own account; failing any one of the three excludes
        // the request.
        return !CashPoolHelper.isCashPoolAcnt(bankBalanceRequest.getHeader().getAcnt().getAccNo())
                && !BankPropertyConfig.isFixedAcnt(bankBalanceRequest.getAcnt().getAccNo())
                && !BankBusinessConfig.isAggregatorsAcnt(bankBalanceRequest.getAcnt().getAccNo());
    }

    /**
     * 报文请求打包
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // Both dates are checked before the lock is taken, so a missing date fails with a
        // NullPointerException carrying the localized message while no LoginAccess is held.
        Objects.requireNonNull(bankBalanceRequest.getStartDate(), ResManager.loadKDString("开始日期不能为空。","HisBalanceImpl_0","ebg-aqap-banks-boc-net"));
        Objects.requireNonNull(bankBalanceRequest.getEndDate(), ResManager.loadKDString("截止日期不能为空。","HisBalanceImpl_1","ebg-aqap-banks-boc-net"));
        List<BankAcnt> bankAcntList = bankBalanceRequest.getBankAcntList();
        // Released in finally behind an empty catch, so a release error never hides the packed
        // message or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0012");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0012-rq");
            // An empty account list leaves trn-b2e0012-rq without request blocks; each account
            // sends its CNAPS code as ibknum next to its number.
            for (BankAcnt acnt : bankAcntList) {
                Element rq = JDomUtils.addChild(trn, "b2e0012-rq");
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
                Element datescope = JDomUtils.addChild(rq, "datescope");
                // BASIC_ISO_DATE writes each date as yyyyMMdd with no separators.
                JDomUtils.addChild(datescope, "from", bankBalanceRequest.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
                JDomUtils.addChild(datescope, "to", bankBalanceRequest.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 报文解析
     */
    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        // The generic error check runs on the whole document before any trans element is read.
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0012-rs");
        Element status = trn.getChild("status");

        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // The outer code is reported to checkTokenValid before the success test; this release
            // is unguarded, so a failure in it propagates.
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        // Only B001, ignoring case, lets parsing continue; a missing code also fails this test and
        // throws with code and message joined.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额失败:%s。","HisBalanceImpl_4","ebg-aqap-banks-boc-net"), rspcod + rspmsg));
        }

        List<BalanceInfo> hisBalanceList = new ArrayList<>(16);
        // 获取账号列表
        List<Element> rsList = trn.getChildren("b2e0012-rs");
        for (Element rs : rsList) {
            // 解析返回数据
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");
            // A failed account block is logged and skipped rather than failing the whole query, so
            // the response can hold fewer accounts than were requested.
            if (!"B001".equalsIgnoreCase(another_rspcod)) {
                log.error("查询历史余额失败:" + another_rspcod + another_rspmsg);
                continue;
            }
            // 获取账号
            Element account = rs.getChild("account");
            String actacn = account.getChildTextTrim("actacn");
            log.info("解析到中行返回的'账号'为" + actacn);
            String curcde = account.getChildTextTrim("curcde");
            log.info("解析到中行返回的'余额币种'为" + curcde);

            // 获取余额
            Element balance = rs.getChild("balance");
            String bokbal = balance.getChildTextTrim("bokbal");
            log.info("解析到中行返回的'本日期初余额'为" + bokbal);
            String avabal = balance.getChildTextTrim("avabal");
            log.info("解析到中行返回的'本日期末余额'为" + avabal);

            // 获取余额日期
            String baldat = rs.getChildTextTrim("baldat");
            log.info("解析到中行返回的'余额日期'为" + baldat + "");

            BalanceInfo balanceInfo = new BalanceInfo();

            // bokbal fills the previous day's available balance and avabal fills both current and
            // available balance; a missing or non-numeric value throws here and is not caught in
            // this method.
            balanceInfo.setLastDayAvlBalance(new BigDecimal(bokbal));
            balanceInfo.setCurrentBalance(new BigDecimal(avabal));
            balanceInfo.setAvailableBalance(new BigDecimal(avabal));
            BankAcnt bankAcnt = new BankAcnt();
            balanceInfo.setBankAcnt(bankAcnt);

            // 币种校验：查询币种和返回币种不一致时忽略该记录
            if (!bankBalanceRequest.getCurrency().equalsIgnoreCase(curcde)) {
                log.info("银行返回历史余额币种" + curcde + "与查询币种" + bankBalanceRequest.getCurrency() + "不一致，忽略该条记录");
                continue;
            }

            // 填入系统币种
            balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
            if (!StrUtil.isEmpty(baldat)) {
                try {
                    // Appending 235959 sets the time to the last second of the day: an eight-digit
                    // yyyyMMdd value becomes a fourteen-digit yyyyMMddHHmmss string, and any other
                    // shape fails to parse, so the block is skipped.
                    balanceInfo.setBalanceDateTime(LocalDateTime.parse(baldat + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                } catch (Exception e) {
                    log.error("银行返回历史余额日期" + baldat + "与预期格式不一致", e);
                    continue;
                }
            } else {
                log.error("银行返回的历史余额日期为空.");
                continue;
            }
            // The account number is set only after every check has passed, just before the entry
            // is added.
            bankAcnt.setAccNo(actacn);
            hisBalanceList.add(balanceInfo);
        }
        return new EBBankBalanceResponse(hisBalanceList);
    }

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest bankBalanceRequest) {
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        try {
            // doBiz is the inherited request cycle; its balances are copied into a new list inside
            // a new response.
            EBBankBalanceResponse response = doBiz(bankBalanceRequest);
            balanceInfos.addAll(response.getBalances());

        } catch (EBServiceException e) {
            throw new EBServiceException(e);
        }

        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }


    @Override
    public LocalDate limitDate() {
        // Fixed earliest date that this implementation returns to the framework through
        // IHisBalance.
        return LocalDate.of(1970, 1, 1);
    }

    @Override
    public String getDeveloper() {
        return "alex doe";
    }

    @Override
    public String getBizCode() {
        // Matches the transaction code written into the header and the element names in pack.
        return "b2e0012";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额","HisBalanceImpl_3","ebg-aqap-banks-boc-net");
    }

}
