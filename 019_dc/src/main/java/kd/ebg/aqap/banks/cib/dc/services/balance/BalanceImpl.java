/*
 * Queries an account's balance through the bank's XML interface, choosing the message by the
 * account type from BankAcntPropertyConfig. Accounts typed "fixed" go through a paged time-deposit
 * query, built here or, when BankBusinessConfig.isDefaultBalInterface() is false, by
 * TIMEDEPOSITQUERYTRNRQ. Other accounts use TodayBalancePacker and TodayBalanceParser in a single
 * round. doBizWithPage calls the inherited process(request) until isLastPage() is true and folds
 * every page into one BalanceInfo through mergeBalance. The paging state is inherited and is
 * changed by pack and parse: the last-page flag and the current page number that the next pack
 * reads.
 */
package kd.ebg.aqap.banks.cib.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final Logger logger = LoggerFactory.getLogger(BalanceImpl.class);

    /**
     * Every balance request is sent to this URI path, whichever account type is queried.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");

    }


    public EBBankBalanceResponse doBizWithPage(BankBalanceRequest request) {
        // Starts as null so that the first mergeBalance call adopts the first returned record as
        // the accumulator.
        BalanceInfo balanceInfo = null;
        try {
            List<BalanceInfo> balances = new ArrayList<BalanceInfo>(1);
            // A do-while always sends at least one request. The loop ends only when pack or parse
            // sets the last-page flag to true.
            do {
                EBBankBalanceResponse response = process(request);
                List<BalanceInfo> balanceInfos = response.getBalances();
                balanceInfo = mergeBalance(balanceInfo, balanceInfos, request);
                // The list is rebuilt on each pass, so the response always holds exactly one
                // element: the merged accumulator, which is still null if every page returned no
                // balances.
                balances = new ArrayList<BalanceInfo>(1);
                balances.add(balanceInfo);
            } while (!isLastPage());
            return new EBBankBalanceResponse(balances);
        } catch (Exception e) {
            // Any failure, including parse errors and the bank status exceptions thrown in
            // parseFixedBalance, is rewrapped as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public BalanceInfo mergeBalance(BalanceInfo balanceInfo, List<BalanceInfo> balanceInfos, BankBalanceRequest request) {
        // An empty page leaves the accumulator untouched.
        if (balanceInfos.size() > 0) {
            BigDecimal totalBigDecimal = new BigDecimal("0.00");
            BigDecimal totalAvailableBalance = new BigDecimal("0.00");
            boolean isFirstRecord = false;
            if (balanceInfo == null) {
                // 第一条数据至少要有一条才不为空
                isFirstRecord = true;
                balanceInfo = balanceInfos.get(0);
            }
            for (int i = 0; i < balanceInfos.size(); i++) {
                // On the first call the loop adds nothing, so only element 0 of the first page
                // counts. On later calls every entry of the page is summed. Example: page 1
                // returns [100.00] and page 2 returns [50.00]; the result is 150.00.
                if (!isFirstRecord) {
                    BalanceInfo balanceInfoEntry = balanceInfos.get(i);
                    BigDecimal balance = balanceInfoEntry.getCurrentBalance();
                    if (balance != null) {
                        totalBigDecimal = totalBigDecimal.add(balance);
                    }
                    if (balanceInfoEntry.getAvailableBalance() != null) {
                        totalAvailableBalance = totalAvailableBalance.add(balanceInfoEntry.getAvailableBalance());
                    }
                }
            }
            // The accumulator's current balance must be non-null here.
            balanceInfo.setCurrentBalance(balanceInfo.getCurrentBalance().add(totalBigDecimal));
            // The available balance is summed only if the accumulator already has one.
            // parseFixedBalance never sets it, so fixed accounts carry none.
            if (balanceInfo.getAvailableBalance() != null) {
                balanceInfo.setAvailableBalance(balanceInfo.getAvailableBalance().add(totalAvailableBalance));
            }
        }
        return balanceInfo;
    }

    public String pack(BankBalanceRequest request) {
        if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return BankBusinessConfig.isDefaultBalInterface() ? packFixedBalance(request) : TIMEDEPOSITQUERYTRNRQ.pack(request);
        } else {
            // A non-fixed account is marked as the last page before sending, so doBizWithPage
            // makes exactly one round.
            setLastPage(true);
            return new TodayBalancePacker().packTodayBalance(request);
        }
    }

    public String packFixedBalance(BankBalanceRequest request) {
        // 请求第一次默认都是从0开始
        int beginNumber = Integer.parseInt(getCurrentPage()) + 1;
        String pageNo = String.valueOf(beginNumber);
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element in;
        in = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element TIMEQUERYTRNRQ = JDomUtils.addChild(in, "TIMEQUERYTRNRQ");
        // TRNUID is the bank request sequence taken from the current request context.
        String packageID = RequestContextUtils.getRequestContext().getBankRequestSeq();
        JDomUtils.addChild(TIMEQUERYTRNRQ, "TRNUID", packageID);
        Element RQBODY = JDomUtils.addChild(TIMEQUERYTRNRQ, "RQBODY");
        RQBODY.setAttribute("PAGE",pageNo);
        JDomUtils.addChild(RQBODY, "ACCTID", request.getAcnt().getAccNo());
        String encoding = RequestContextUtils.getCharset();
        String reqMsg = JDomUtils.root2String(cms, encoding);
        logger.info("兴业银行-查询定期户余额-接口-请求参数：{}",reqMsg);
        return reqMsg;
    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            // Defaults to the last page; parseFixedBalance clears this again when the bank reports
            // more data.
            setLastPage(true);
            return BankBusinessConfig.isDefaultBalInterface() ? parseFixedBalance(request, responseStr) : TIMEDEPOSITQUERYTRNRQ.parse(request, responseStr);
        } else {
            return new TodayBalanceParser().parseTodayBalance(request, responseStr);
        }
    }


    public EBBankBalanceResponse parseFixedBalance(BankBalanceRequest request, String responseStr) {
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element SIGNONMSGSRSV1 = root.getChild("SIGNONMSGSRSV1");
        // The sign-on block is optional, but when present its trimmed CODE must be "0", or a
        // service exception with the code and message is thrown.
        if(null != SIGNONMSGSRSV1){
            String CODE = SIGNONMSGSRSV1.getChild("SONRS").getChild("STATUS").getChildText("CODE");
            String MESSAGE = SIGNONMSGSRSV1.getChild("SONRS").getChild("STATUS").getChildText("MESSAGE");
            if (!"0".equalsIgnoreCase(CODE.trim())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                        "登录响应状态异常：%1$s（期望值：0），状态信息：%2$s。", "BalanceImpl_7", "ebg-aqap-banks-cib-dc", new Object[0]), CODE,MESSAGE
                        ));
            }
        }
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");

        Element timeQueryTrnElement = eb1.getChild("TIMEQUERYTRNRS");
        Element status  = timeQueryTrnElement.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        String msg = status.getChildTextTrim("MESSAGE");
        // The query's own status must also be "0" before RSBODY is read.
        if (!"0".equalsIgnoreCase(iRetCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "银行返回状态码：%1$s（期望值：0），状态信息：%2$s。", "BalanceImpl_8", "ebg-aqap-banks-cib-dc", new Object[0]), iRetCode,msg
            ));
        }


        Element rsBodyElement =timeQueryTrnElement .getChild("RSBODY");

        String more = rsBodyElement.getAttributeValue("MORE");

        // MORE="Y" keeps the loop going and stores the next page number. Trace: the stored page
        // "0" sends PAGE 1; MORE=Y stores "1", so the next pack sends PAGE 2.
        if("Y".equalsIgnoreCase(more)){
            setLastPage(false);
            int  beginNumber = Integer.parseInt(getCurrentPage()) + 1;
            String pageNo = String.valueOf(beginNumber);
            setCurrentPage(pageNo);
        }else{
            setLastPage(true);
        }

        List<Element> contentElementList = rsBodyElement.getChildren("CONTENT");

        BankAcnt acnt = request.getAcnt();
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(acnt);
        // 累加当前的余额

        BigDecimal totalBalance = new BigDecimal("0.00");
        for(int i=0;i<contentElementList.size();i++){
            Element contentElement =  contentElementList.get(i);
            String timeAcctId = contentElement.getChildTextTrim("TIMEACCTID");
            // Every CONTENT entry must belong to the requested account, compared without regard to
            // case; any mismatch aborts the whole query.
            if(!acnt.getAccNo().equalsIgnoreCase(timeAcctId)){
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("银行返回账号[%1$s]与请求账号[%2$s]不一致。", "BalanceImpl_9",
                                "ebg-aqap-banks-cib-dc", new Object[0]), timeAcctId,acnt.getAccNo()));
            }
//            AEFT_ACCTBAL_AMT   子账户可用余额
//            BALAMT 子账户余额
            String bankCurrency = contentElement.getChildTextTrim("CURRENCY");
            String balanceStr = contentElement.getChildTextTrim("BALAMT");
            // Only entries with a non-empty BALAMT in the requested currency are summed. Example:
            // entries of 100.00 CNY and 50.00 USD, with a CNY request, give 100.00.
            if (StringUtils.isNotEmpty(balanceStr) && request.getBankCurrency().equals(bankCurrency)) {
                BigDecimal balance = new BigDecimal(balanceStr);
                totalBalance = totalBalance.add(balance);
            }
        }

        balanceInfo.setBankCurrency(request.getBankCurrency());
        balanceInfo.setCurrentBalance(totalBalance);
        // The balance time is the local clock at parse time, not a time taken from the bank.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        //不设置账户可用余额
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));

    }


    @Override
    public String getDeveloper() {
        return "devname";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("兴业银行-余额查询", "BalanceImpl_6", "ebg-aqap-banks-cib-dc");
    }

    // 定期账户支持分页
    public boolean isSupportPage(BankBalanceRequest request) {
        // Paging is declared only for fixed accounts, matching the branch in pack and parse that
        // drives more than one round.
        if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            return true;
        } else {
            return false;
        }
    }

}
