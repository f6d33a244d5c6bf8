/*
 * Fetches the wallet transactions of a date range one page at a time and turns each record into a
 * DetailInfo. pack and parse share the paging state of the base class. pack reads the current page
 * as the count of records requested so far, asks for the next 50 from begnum and raises the count.
 * parse sets the last-page flag from the reply. Both methods borrow a LoginAccess from
 * LoginAccessManager: pack uses it for the token, and parse passes it the reply code. Each
 * releases it in a finally block, so an exception does not leave it held.
 */
package kd.ebg.aqap.banks.boc.ecny.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 数字人民币钱包交易明细 b2e0711: the wallet's transactions between two dates, paged by the
 * bank's record index (begnum from 1, 50 a page) until a page comes back short. Records carry the
 * fields of the registration's unique rule (transtime, objectwalletn, effdcflag, amount) and of its
 * detail number rule (txndate, vchnum).
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * Number of records asked for per request. parse compares each page's size against it to tell
     * a full page from the last one.
     */
    static final int PAGE_SIZE = 50;
    /**
     * Day format yyyyMMdd, used for the range dates and for parsing txndate.
     */
    static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The current page holds the number of records already asked for (0 at first).
        int asked = Integer.parseInt(getCurrentPage());
        // Worked through: asked 0 gives begnum 1 and stores 50; on the next call, asked 50 gives
        // begnum 51 and stores 100.
        String begnum = String.valueOf(asked + 1);
        setCurrentPage(String.valueOf(asked + PAGE_SIZE));
        // The lock is held only while the token is read and the message built, and it is released
        // in finally even if building fails.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            Element root = Packer.getHeader(la.getToken(), "b2e0711");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0711-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0711-rq");
            JDomUtils.addChild(rq, "walletid", request.getAcnt().getAccNo());
            Element datescope = JDomUtils.addChild(rq, "datescope");
            JDomUtils.addChild(datescope, "from", request.getStartDate().format(DATE));
            JDomUtils.addChild(datescope, "to", request.getEndDate().format(DATE));
            JDomUtils.addChild(rq, "begnum", begnum);
            JDomUtils.addChild(rq, "recnum", String.valueOf(PAGE_SIZE));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-b2e0711-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // The reply code goes to the login access before the business checks below, with the
            // lock held for that call only.
            la.checkTokenValid(rspcod);
        } finally {
            la.unavailableRelease();
        }
        List<DetailInfo> details = new ArrayList<>(16);
        // B008: no transaction in the range.
        if ("B008".equalsIgnoreCase(rspcod)) {
            // An empty range ends paging and returns no records. This also covers an extra request
            // after a final page of exactly 50.
            setLastPage(true);
            return new EBBankDetailResponse(details);
        }
        if (!"B001".equalsIgnoreCase(rspcod)) {
            // The last-page flag is set before the exception, so the paging state shows no further
            // page.
            setLastPage(true);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细失败:%s。", "DetailImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]),
                    rspcod + status.getChildTextTrim("rspmsg")));
        }
        BankAcnt acnt = request.getAcnt();
        List<Element> records = trn.getChildren("b2e0711-rs");
        for (Element rs : records) {
            DetailInfo info = new DetailInfo();
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());
            info.setCurrency(request.getBankCurrency());
            String txndate = rs.getChildTextTrim("txndate");
            String transtime = rs.getChildTextTrim("transtime");
            info.setTransDate(LocalDate.parse(txndate, DATE));
            // transtime must be six digits, HHmmss. Joined with txndate, it makes a fourteen-digit
            // timestamp; any other length makes parsing throw.
            info.setTransTime(LocalDateTime.parse(txndate + transtime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            BigDecimal amount = new BigDecimal(rs.getChildTextTrim("amount"));
            String effdcflag = rs.getChildTextTrim("effdcflag");
            // C: into the wallet, D: out of it.
            if ("C".equalsIgnoreCase(effdcflag)) {
                info.setCreditAmount(amount);
                info.setDebitAmount(BigDecimal.ZERO);
            } else {
                // Any flag other than C, including a missing one, is booked as a debit.
                info.setDebitAmount(amount);
                info.setCreditAmount(BigDecimal.ZERO);
            }
            String balance = rs.getChildTextTrim("balance");
            // When balance is absent or empty, no balance is set, rather than zero.
            if (balance != null && !balance.isEmpty()) {
                info.setBalance(new BigDecimal(balance));
            }
            info.setOppAccNo(rs.getChildTextTrim("objectwalletn"));
            info.setOppAccName(rs.getChildTextTrim("objectwalletname"));
            info.setExplanation(rs.getChildTextTrim("remark"));
            // jsonMap holds accNo plus each child of the record, keyed by element name with
            // trimmed text. If a name repeats, the last value is kept.
            JSONObject json = new JSONObject();
            json.put("accNo", acnt.getAccNo());
            for (Element field : rs.getChildren()) {
                json.put(field.getName(), field.getTextTrim());
            }
            info.setJsonMap(json.toJSONString());
            details.add(info);
        }
        // A short page ends paging: 120 records come as 50, 50 and 20, and the third page ends it.
        // A full page of 50 leaves paging open for another request.
        setLastPage(records.size() < PAGE_SIZE);
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e0711";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数字人民币钱包交易明细", "DetailImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }
}
