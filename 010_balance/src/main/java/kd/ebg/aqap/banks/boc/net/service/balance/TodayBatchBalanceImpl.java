/*
 * Queries today's balances for a batch of accounts through the bank's b2e0005 XML transaction,
 * then adds yesterday's available balance to each result. match accepts only same-day batch
 * queries on ordinary accounts. pack builds one request holding every account, and parse reads
 * back one entry per account. Both take a login lock from LoginAccessManager and release it in a
 * finally block. parse also rewrites the request's start and end dates when it fetches the
 * previous-day balances through HisBatchBalanceImpl.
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
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBatchBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBatchBalanceImpl.class);


    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sets the servlet path that requests sent through this factory are posted to.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        boolean isCashPoolAcnt = CashPoolHelper.isCashPoolAcnt(request.getHeader().getAcnt().getAccNo());
        // Cash-pool, fixed and aggregator accounts are excluded, and the batch balance query must
        // also be switched on in BankBusinessConfig.
        boolean flag = !isCashPoolAcnt
                && !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo())
                && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());

        flag &= BankBusinessConfig.isBatchBalanceQuery();

        // A null start date or any exclusion rejects the request. Otherwise only a start date
        // equal to the system's current date matches, so a request dated yesterday is not handled
        // here.
        if (request.getStartDate() == null || flag == false) {
            return false;
        }

        boolean todayFlag = LocalDate.now().equals(request.getStartDate());

        return todayFlag;
    }

    @Override
    public String pack(BankBalanceRequest request) {
        List<BankAcnt> bankAcntList = request.getBankAcntList();

        // The token lock is released in finally even if packing throws. A failing release is only
        // logged, so it never replaces the returned XML or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {

            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0005");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0005-rq");
            // Adds one b2e0005-rq node per account, with its CNAPS code as ibknum and its number
            // as actacn. An empty list still yields a request, just with no account nodes.
            for (BankAcnt acnt : bankAcntList) {
                Element rq = JDomUtils.addChild(trn, "b2e0005-rq");
                Element account = JDomUtils.addChild(rq, "account");
                JDomUtils.addChild(account, "ibknum", acnt.getCnaps());
                JDomUtils.addChild(account, "actacn", acnt.getAccNo());
            }

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
                logger.error("批量当日余额接口查询打包异常", e);
            }
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Bank-level errors in the reply are checked before the transaction status is read.
        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0005-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The overall rspcod goes to checkTokenValid before the B001 test, so the token state is
        // checked even when the query itself failed.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            la.checkTokenValid(rspcod);
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e) {
                logger.error("批量当日余额接口查询解析异常", e);
            }
        }
        // Only B001 counts as success for the whole transaction. Any other code throws, with the
        // code and message joined into the text.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败:%s。", "TodayBatchBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), rspcod + rspmsg));
        }

        List<Element> elements = trn.getChildren("b2e0005-rs");
        List<BalanceInfo> balances = new ArrayList<>(16);

        int index = 0;
        for (Element rs : elements) {
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");


            Element account = rs.getChild("account");
            //账号
            String actacn = account.getChildTextTrim("actacn");
            logger.info("解析到中行返回的'账号'为" + actacn);

            // Each entry's account holds only the returned number. The currency comes from the
            // request, and the balance time is the moment of parsing, not the bank's baldat.
            BalanceInfo balanceInfo = new BalanceInfo();
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(actacn);
            balanceInfo.setBankAcnt(bankAcnt);
            balanceInfo.setBankCurrency(request.getBankCurrency());
            balanceInfo.setBalanceDateTime(LocalDateTime.now());

            // A failure for a single account is kept as an entry carrying an error message, so it
            // does not abort the rest of the batch.
            if (!"B001".equals(another_rspcod)) {
                balanceInfo.setError(String.format(ResManager.loadKDString("查询余额失败:%s。", "TodayBatchBalanceImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod + another_rspmsg));
            } else {

                //账户名
                String acntname = account.getChildTextTrim("actname");
                logger.info("解析到中行返回的'账户名称'为" + acntname);
                String curcde = account.getChildTextTrim("curcde");
                logger.info("解析到中行返回的'余额币种'为" + curcde);


                Element balance = rs.getChild("balance");
                //当前余额
                String bokbal = balance.getChildTextTrim("bokbal");
                logger.info("解析到中行返回的'当前余额'为" + bokbal);
                //可用余额
                String avabal = balance.getChildTextTrim("avabal");
                logger.info("解析到中行返回的'可用余额'为" + avabal);
                String baldat = rs.getChildTextTrim("baldat");
                logger.info("解析到中行返回的'余额日期'为" + baldat + "");

                //若返回币种和查询币种不一致，则忽略该条记录
                if (!request.getCurrency().equalsIgnoreCase(curcde)) {
                    logger.info("银行返回余额币种" + curcde + "与查询币种" + request.getCurrency() + "不一致，忽略该条记录");
                    continue;
                }

                //附上当前余额、可用余额
                if (!StringUtils.isEmpty(bokbal)) {
                    balanceInfo.setCurrentBalance(new BigDecimal(bokbal));
                }

                if (!StringUtils.isEmpty(avabal)) {
                    balanceInfo.setAvailableBalance(new BigDecimal(avabal));
                }

            }

            balances.add(balanceInfo);
        }

        //查询上日余额
        List<BalanceInfo> lastDayBalanceList = getBatchLastDayBalance(request);
        if (lastDayBalanceList != null) {
            for (int i = 0; i < lastDayBalanceList.size(); i++) {

                for (int j = 0; j < balances.size(); j++) {
                    if (lastDayBalanceList.get(i).getBankAcnt().getAccNo().equals(balances.get(j).getBankAcnt().getAccNo())) {
                        balances.get(j).setLastDayAvlBalance(lastDayBalanceList.get(i).getAvailableBalance());
                        logger.info("上日余额匹配成功，账号：" + lastDayBalanceList.get(i).getBankAcnt().getAccNo());
                        break;
                    }
                }
            }
        }


        return new EBBankBalanceResponse(balances);
    }

    /**
     * Sets both dates of the caller's own request to yesterday before the history query, so the
     * request no longer carries today's date once parse returns. Any exception is logged and
     * yields null, like an empty result, so a failed lookup never fails today's query.
     */
    private List<BalanceInfo> getBatchLastDayBalance(BankBalanceRequest rqst) {
        try {
            LocalDate yesterday = LocalDate.now().minusDays(1);
            rqst.setStartDate(yesterday);
            rqst.setEndDate(yesterday);
            EBBankBalanceResponse hisBalance = new HisBatchBalanceImpl().batchBalance(rqst);
            List<BalanceInfo> balanceInfos = hisBalance.getBalances();
            if (null == balanceInfos || balanceInfos.size() <= 0)
                return null;
            return balanceInfos;
        } catch (Exception e) {
            logger.error("查询中行上日余额出错.", e);
        }
        return null;
    }

    @Override
    public EBBankBalanceResponse batchBalance(BankBalanceRequest request) {
        // Copies the balances from doBiz into a new response. An EBServiceException is wrapped in
        // a new one, and other runtime exceptions pass through unchanged.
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
        // Returns the fixed value 15 as this implementation's limit.
        return 15;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Matches the transaction code that pack puts in the request header.
        return "b2e0005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("b2e0005当日余额查询", "TodayBatchBalanceImpl_1", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
