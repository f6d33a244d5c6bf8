/*
 * Queries the bank's current balance for each account in a request through a GetAccInfo XML
 * exchange and turns each reply into a BalanceInfo. balance() loops over the accounts, putting
 * each one into the request header before calling the inherited doBiz. pack() reads the account
 * back from that header. parse() chooses between two mappings of the reply's balance fields, based
 * on the INTCOD flag and configuration, and may fetch yesterday's balance through HisBalanceImpl.
 * When one account fails with a service exception, an error entry is recorded and the loop goes on
 * to the next account.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询当前余额
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    /**
     * Returns balances in account-list order: the parsed entries on success, or an entry carrying
     * the account, the request's currency and the bank message when an EBServiceException is
     * caught. Each pass overwrites the header account, so after the loop the header holds the last
     * account. Exception types other than EBServiceException are not caught and end the whole
     * call.
     */
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {


        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();


        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                request.getHeader().setAcnt(bankAcnt);
                // Whatever balances the call returns are added as they are; parse() builds a
                // single-entry list for each reply.
                response = doBiz(request);

                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                logger.info("今日余额查询出错：", e);
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s。", "TodayBalanceImpl_6", "ebg-aqap-banks-cmb-dc"), e.getMessage()));
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    /**
     * 组包
     */
    @Override
    public String pack(BankBalanceRequest request) {
        return packNormalTodayBalance(request);
    }

    /**
     * 今日余额组包
     */
    private String packNormalTodayBalance(BankBalanceRequest request) {
        BankAcnt acnt = request.getHeader().getAcnt();

        String accNo = acnt.getAccNo();
        String branchNo = CMBStore.getInstance().getAreaCode(acnt);

        Element root = CMB_DC_Packer.packRoot("GetAccInfo");

        Element sdkacinfx = JDomUtils.addChild(root, "SDKACINFX");
        JDomUtils.addChild(sdkacinfx, "BBKNBR", branchNo);
        JDomUtils.addChild(sdkacinfx, "ACCNBR", accNo);

        EBContext context = EBContext.getContext();
        // parse() reads the reply with this same context charset.
        String encoding = context.getCharsetName();
        return JDomUtils.root2String(root, encoding);

    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return parseNormalTodayBalance(request, responseStr);
    }

    /**
     * Throws a service exception when the header code is not "0". Fields come from the NTQACINFZ
     * element. Each balance that is used is passed to new BigDecimal, so a missing or non-numeric
     * value there throws.
     */
    private EBBankBalanceResponse parseNormalTodayBalance(BankBalanceRequest rqst, String rspStr) {
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        // 获取响应头信息，判断是否请求成功
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("招行响应码:%1$s;出错原因为:%2$s。", "TodayBalanceImpl_7", "ebg-aqap-banks-cmb-dc"), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element ntqacinfz = root.getChild("NTQACINFZ");
        String accNo = ntqacinfz.getChildTextTrim("ACCNBR");
        String balance = ntqacinfz.getChildTextTrim("ONLBLV");//当前余额
        String usableBalance = ntqacinfz.getChildTextTrim("AVLBLV");//可用余额
        String currType = ntqacinfz.getChildTextTrim("CCYNBR");
        String accBalance = ntqacinfz.getChildTextTrim("ACCBLV");//账面余额

        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo info = new BalanceInfo();
        balances.add(info);

        // Worked cases: INTCOD "S" with isChooseACCBLV true puts ACCBLV into current, available
        // and last-day alike. Any other INTCOD, or the option turned off, maps ONLBLV to current,
        // AVLBLV to available and ACCBLV to last-day.
        String intcod = ntqacinfz.getChildTextTrim("INTCOD");
        if (!StringUtils.isEmpty(intcod) && "S".equals(intcod) && BankBusinessConfig.isChooseACCBLV()) {
            /**
             * 选择账面余额取值方式
             */// 设置可用余额 = 账面余额作为余额信息存入交易系统
            info.setAvailableBalance(new BigDecimal(accBalance));
            info.setCurrentBalance(new BigDecimal(accBalance));
            info.setLastDayAvlBalance(new BigDecimal(accBalance));
        } else {
            /**
             * 选择行内原有方式
             */
            logger.info("解析到招行返回的'当前余额'为" + balance);
            info.setCurrentBalance(new BigDecimal(balance));
            logger.info("解析到招行返回的'上日余额'为" + accBalance);
            info.setLastDayAvlBalance(new BigDecimal(accBalance));
            logger.info("解析到招行返回的'可用余额'为" + usableBalance);//可用余额
            info.setAvailableBalance(new BigDecimal(usableBalance));
        }
        // Runs independently of the branch above, so for INTCOD "S" the last-day value set there
        // can be replaced. Setting both dates to yesterday changes the caller's request object,
        // and those dates stay set after this method returns.
        if ("S".equals(intcod) && !BankBusinessConfig.lastDayBalIsAccblv()) {
            /**
             * 若昨日余额取值配置为BALAMT，即原上日余额BALAMT（等于上日余额）,但是通过今日余额接口获取的上日余额是账面余额，所以需要额外进行处理
             */
            logger.info("昨日余额取值配置为BALAMT，开始查询历史余额");
            rqst.setStartDate(LocalDate.now().minusDays(1));
            rqst.setEndDate(LocalDate.now().minusDays(1));
            HisBalanceImpl hisBalance = new HisBalanceImpl();
            EBBankBalanceResponse ebBankBalanceResponse = hisBalance.hisBalance(rqst);
            // The history entry whose account number matches the reply gives the last-day
            // balance; if none matches, the value set above stays.
            for (BalanceInfo balanceInfo : ebBankBalanceResponse.getBalances()) {
                if (balanceInfo.getBankAcnt() != null && accNo != null && accNo.equals(balanceInfo.getBankAcnt().getAccNo())) {
                    BigDecimal lastDayAvlBalance = balanceInfo.getCurrentBalance();
                    info.setLastDayAvlBalance(lastDayAvlBalance);
                    break;
                }
            }
        }


        // The result holds a new BankAcnt carrying only the reply's account number, not the
        // request's account object.
        BankAcnt bankAcnt = new BankAcnt();
        info.setBankAcnt(bankAcnt);
        info.setBankCurrency(currType);
        info.setBalanceDateTime(LocalDateTime.now());

        bankAcnt.setAccNo(accNo);

        // The currency check runs last, after any history query, so a mismatch throws away a fully
        // built result. The header currency must be non-null here.
        if (!rqst.getHeader().getBankCurrency().equalsIgnoreCase(currType)) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("查询币种(%1$s)与账户实际币种不符，请以'%2$s'作为余额查询的条件",
                            "TodayBalanceImpl_8", "ebg-aqap-banks-cmb-dc"),
                    CurrencyUtils.getCurrencyName(rqst.getHeader().getBankCurrency()),
                    CurrencyUtils.getCurrencyName(currType)));
        }

        return new EBBankBalanceResponse(balances);
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Matches the root name passed to packRoot when building the request.
        return "GetAccInfo";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    /**
     * Adds a text/xml Content-Type header on top of what the superclass configures.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }

}
