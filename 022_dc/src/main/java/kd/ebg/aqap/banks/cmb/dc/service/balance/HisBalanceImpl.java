/*
 * Fetches daily history balances for a list of accounts with the bank's SDKNTQABINF message.
 * hisBalance runs the query once per account: it stores the account in the shared request header,
 * calls the inherited doBiz, and then either collects the returned rows or records an error row
 * for that account, so one failing account does not end the batch. pack reads the account from the
 * header, so the header must be set before each call. parse turns every NTQABINFZ row into a
 * BalanceInfo. Requests go out with a text/xml content type.
 */
package kd.ebg.aqap.banks.cmb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    /**
     * Shared static logger; parse logs each history amount it reads.
     */
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        // An empty account list skips the loop and returns a response with no rows.
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            // 每个账户单独请求，出错时把错误记录到对应账户上
            try {
                // The same request object is reused for every account, and its header account is
                // overwritten on each pass, so after the loop it holds the last account.
                request.getHeader().setAcnt(bankAcnt);
                response = doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                // The error row carries the failing account and the requested currency, with the
                // bank's message wrapped in localized text.
                balanceInfo.setBankCurrency(request.getBankCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询历史余额，银行返回错误：%s。", "HisBalanceImpl_6", "ebg-aqap-banks-cmb-dc", new Object[0]), e.getMessage()));
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public String pack(BankBalanceRequest request) {
        // The account comes from the header set by hisBalance, not from request.getAcnt() as in
        // the cash-pool classes.
        BankAcnt acnt = request.getHeader().getAcnt();
        String accNo = acnt.getAccNo();
        String branchNo = CMBStore.getInstance().getAreaCode(acnt);

        Element root = CMB_DC_Packer.packRoot("SDKNTQABINF");
        Element ntqabinfy = JDomUtils.addChild(root, "NTQABINFY");
        JDomUtils.addChild(ntqabinfy, "BBKNBR", branchNo);
        JDomUtils.addChild(ntqabinfy, "ACCNBR", accNo);
        // Both dates are written as yyyyMMdd, with the start date under BGNDAT rather than BEGDAT.
        JDomUtils.addChild(ntqabinfy, "BGNDAT", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(ntqabinfy, "ENDDAT", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The charset comes from EBContext; parse reads it from the same place, so writing and
        // reading agree.
        String encoding = EBContext.getContext().getCharsetName();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // A head code other than "0" throws, which hisBalance turns into an error row for the
        // current account.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("招行响应码:%1$s;出错原因为:%2$s。", "HisBalanceImpl_7", "ebg-aqap-banks-cmb-dc", new Object[0]), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        List<Element> balanceList = root.getChildren("NTQABINFZ");
        List<BalanceInfo> balances = new ArrayList<BalanceInfo>(16);
        // The list is sized to the row count when rows exist; the capacity of 16 applies only if
        // getChildren gives null.
        if (null != balanceList) {
            balances = new ArrayList<BalanceInfo>(balanceList.size());
        } else {
            balances = new ArrayList<BalanceInfo>(16);
        }

        int i = 0;
        if (balanceList != null) {
            for (Element node : balanceList) {
                BalanceInfo info = new BalanceInfo();
                balances.add(info);
                String accNo = node.getChildTextTrim("ACCNBR");
                String balance = node.getChildTextTrim("BALAMT");
                String blanceDateStr = node.getChildTextTrim("TRSDAT");
                log.info("解析到招行返回的'历史余额'为" + balance);
                // BALAMT must be a decimal string; a missing value throws before the date is read.
                info.setCurrentBalance(new BigDecimal(balance));
                BankAcnt bankAcnt = new BankAcnt();
                info.setBankAcnt(bankAcnt);
                // The currency comes from the request header for every row, while the account
                // number comes from each row's own ACCNBR.
                info.setBankCurrency(request.getHeader().getBankCurrency());
                try {
                    // 报文只有日期，时间部分取当前时间
                    LocalDate balanceDate = LocalDate.parse(blanceDateStr, DateTimeFormatter.ofPattern("yyyyMMdd"));
                    info.setBalanceDateTime(LocalDateTime.of(balanceDate, LocalTime.now()));
                } catch (Exception e) {
                    // An unparseable TRSDAT is reported with its raw text and the original error
                    // as the cause.
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析余额日期%s发生异常。", "HisBalanceImpl_8", "ebg-aqap-banks-cmb-dc", new Object[0]), blanceDateStr), e);
                }
                // The account number is filled in only after the date parses; the BankAcnt was
                // attached earlier, so the row sees the value.
                bankAcnt.setAccNo(accNo);
            }
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public LocalDate limitDate() {
        // Returns 1970-01-01 as the limit date, matching CashPoolHisBalanceImpl.
        return LocalDate.of(1970, 1, 1);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same name as the root element built in pack.
        return "SDKNTQABINF";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_5", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The parent's connection setup runs first, then Content-Type is set to text/xml for this
        // query's HTTP requests.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }
}
