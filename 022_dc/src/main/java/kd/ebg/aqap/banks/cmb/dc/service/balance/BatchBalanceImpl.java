/*
 * Queries today's balances for a batch of accounts. BankBusinessConfig.balanceChoose() selects one
 * of two request forms: GetAccInfo, or otherwise NTQADINF. pack writes one entry per account with
 * the branch code from CMBStore. parse must see the same setting to read NTQACINFZ or NTQADINFZ
 * records. A header code other than "0" throws. Otherwise each record becomes a BalanceInfo, and
 * in GetAccInfo mode yesterday's balance may be filled by a HisBalanceImpl query.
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
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 余额查询
 *
 */
public class BatchBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BatchBalanceImpl.class);
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        List<BankAcnt> acnts = bankBalanceRequest.getBankAcntList();
        // The same setting is read again in parse. If it changes between the two calls, parse
        // looks for the other element name and finds no records.
        if ("GetAccInfo".equals(BankBusinessConfig.balanceChoose())){
            Element root = CMB_DC_Packer.packRoot("GetAccInfo");
            for (BankAcnt acnt : acnts) {
                String branchNo = CMBStore.getInstance().getAreaCode(acnt);
                Element sdkacinfx = JDomUtils.addChild(root, "SDKACINFX");//查询账户状态、可用余额信息多笔
                JDomUtils.addChild(sdkacinfx, "BBKNBR", branchNo);
                JDomUtils.addChild(sdkacinfx, "ACCNBR", acnt.getAccNo());
            }

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }
        Element root = CMB_DC_Packer.packRoot("NTQADINF");
        for (BankAcnt acnt : acnts) {
            String branchNo = CMBStore.getInstance().getAreaCode(acnt);
            Element sdkacinfx = JDomUtils.addChild(root, "NTQADINFX");//批量查询账户状态、可用余额信息多笔
            JDomUtils.addChild(sdkacinfx, "BBKNBR", branchNo);
            JDomUtils.addChild(sdkacinfx, "ACCNBR", acnt.getAccNo());
        }
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // Any header code but "0" aborts the whole batch with a service exception that carries the
        // code and the message; no partial results are returned.
        if (!"0".equals(headRsp.getResponseCode())) {
            String errorMsg = StringUtils
                    .catWithSpace(
                            String.format(ResManager.loadKDString("招行响应码:%s。", "BatchBalanceImpl_5","ebg-aqap-banks-cmb-dc",new Object[0]),
                                    headRsp.getResponseCode()),
                            String.format(ResManager.loadKDString( ";出错原因为:%s。", "BatchBalanceImpl_6","ebg-aqap-banks-cmb-dc",new Object[0]),
                                    headRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        List<Element> list;
        if ("GetAccInfo".equals(BankBusinessConfig.balanceChoose())){
            list = root.getChildren("NTQACINFZ");
        }else {
            list = root.getChildren("NTQADINFZ");
        }
        // A reply with no records gives an empty response, not an error; in JDOM getChildren
        // returns an empty list rather than null.
        if (null == list || list.size() == 0) {
            return new EBBankBalanceResponse();
        }
        List<BalanceInfo> infos = new ArrayList<>(16);

        for (int i = 0; i < list.size(); i++) {
            Element ntqacinfz = list.get(i);
            BalanceInfo balanceInfo = new BalanceInfo();
            // The BalanceInfo is added before it is filled, so error records also appear in the
            // result.
            infos.add(balanceInfo);

            String accNo = ntqacinfz.getChildTextTrim("ACCNBR");
            BankAcnt bankAcnt = new BankAcnt();
            bankAcnt.setAccNo(accNo);
            balanceInfo.setBankAcnt(bankAcnt);

            String ERRCOD = ntqacinfz.getChildTextTrim("ERRCOD");
            // Per-record errors are checked only in NTQADINF mode. There an error record gets the
            // request's currency and ERRTXT but no amounts. GetAccInfo records are always parsed
            // for amounts.
            if (!"SUC0000".equals(ERRCOD) && !"GetAccInfo".equals(BankBusinessConfig.balanceChoose())) {
                String ERRTXT = ntqacinfz.getChildTextTrim("ERRTXT");
                balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
                balanceInfo.setError(ERRTXT);
                continue;
            }
            String balance = ntqacinfz.getChildTextTrim("ONLBLV");
            String usableBalance = ntqacinfz.getChildTextTrim("AVLBLV");
            String currType = ntqacinfz.getChildTextTrim("CCYNBR");
            String accBalance = ntqacinfz.getChildTextTrim("ACCBLV"); // 实时余额
            String intcod= ntqacinfz.getChildTextTrim("INTCOD");
            // Worked case: with INTCOD "N", ONLBLV 100.00, AVLBLV 80.00 and ACCBLV 95.00, current
            // is 100.00, available 80.00 and yesterday 95.00. With INTCOD "S" and isChooseACCBLV
            // true, both current and available become ACCBLV. A missing or empty amount makes the
            // BigDecimal constructor throw.
            if (!StringUtils.isEmpty(intcod)&&"S".equals(intcod)&&
                    BankBusinessConfig.isChooseACCBLV()){
                balanceInfo.setAvailableBalance(new BigDecimal(accBalance));
                balanceInfo.setCurrentBalance(new BigDecimal(accBalance));
            }else {
                balanceInfo.setCurrentBalance(new BigDecimal(balance));
                balanceInfo.setLastDayAvlBalance(new BigDecimal(accBalance));
                balanceInfo.setAvailableBalance(new BigDecimal(usableBalance));
            }
            // In GetAccInfo mode with INTCOD "S", yesterday's balance comes from a history query
            // unless config says to use ACCBLV. It sets the shared request's start and end dates
            // to yesterday and runs one query per such record. It then takes the returned balance
            // whose account number matches the record; if none matches, the value set above stays.
            if ("GetAccInfo".equals(BankBusinessConfig.balanceChoose())&&"S".equals(intcod)&&!BankBusinessConfig.lastDayBalIsAccblv()){
                //昨日余额不取实时余额（ACCBLV）时，查询昨日的历史余额作为昨日余额
                logger.info("昨日余额取值配置为BALAMT，开始查询历史余额");
                // Dates come from the server clock. The change to the caller's request object
                // remains after parse returns.
                bankBalanceRequest.setStartDate(LocalDate.now().minusDays(1));
                bankBalanceRequest.setEndDate(LocalDate.now().minusDays(1));
                HisBalanceImpl hisBalance = new HisBalanceImpl();
                EBBankBalanceResponse ebBankBalanceResponse = hisBalance.hisBalance(bankBalanceRequest);
                for (BalanceInfo info : ebBankBalanceResponse.getBalances()) {
                    if (info.getBankAcnt() != null && accNo != null && accNo.equals(info.getBankAcnt().getAccNo())) {
                        // The history record's current balance becomes this account's balance for
                        // yesterday.
                        BigDecimal lastDayAvlBalance = info.getCurrentBalance();
                        balanceInfo.setLastDayAvlBalance(lastDayAvlBalance);
                        break;
                    }
                }
            }else {
                //实时余额
                balanceInfo.setLastDayAvlBalance(new BigDecimal(accBalance));
            }
            // The timestamp is the time of parsing, not a time reported by the bank.
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // The currency is the record's CCYNBR, replacing the request currency used for error
            // records.
            balanceInfo.setBankCurrency(currType);
        }
        return new EBBankBalanceResponse(infos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public int limit() {
        return 10;
    }
}
