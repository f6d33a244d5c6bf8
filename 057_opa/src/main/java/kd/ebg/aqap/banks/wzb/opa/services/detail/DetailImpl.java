/*
 * Pages through one account's transactions over a date range, for today's and history queries
 * alike. pack sends the page number kept by the base class, starting at 1. parse then either
 * advances that number or sets the last-page flag from totalPage, so the next pack asks for the
 * following page. Each row becomes a DetailInfo: debit or credit comes from dcFlag, the KD flag is
 * split off the explanation, and the row gets a JSON key of account, date and bank sequence
 * number.
 */
package kd.ebg.aqap.banks.wzb.opa.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.services.WzbOpaHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 账户交易明细查询（account.detail.query），当日与历史明细共用，按页查询（pageNo 从 1 开始，返回 totalPage）。
 * dcFlag：D-借（支出），C-贷（收入）。
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * The number of rows asked for on each page; the totalPage that the bank returns depends on
     * it.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The current page is kept as text. An empty value or "0" means a new query, which starts
        // at page 1.
        if (StringUtils.isEmpty(getCurrentPage()) || "0".equals(getCurrentPage())) {
            setCurrentPage(1);
        }
        JSONObject biz = new JSONObject(true);
        biz.put("acctNo", request.getAcnt().getAccNo());
        biz.put("currency", request.getBankCurrency());
        // Both dates go as eight digits, yyyyMMdd, through BASIC_ISO_DATE.
        biz.put("beginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        biz.put("endDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // The page number is sent as a number, not as text.
        biz.put("pageNo", Integer.parseInt(getCurrentPage()));
        biz.put("pageSize", PAGE_SIZE);
        return WzbOpaHelper.pack(getBizCode(), biz);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        JSONObject biz = WzbOpaHelper.success(response, getBizDesc());
        int page = Integer.parseInt(getCurrentPage());
        // The page just fetched is compared with totalPage: page 2 of 2 ends the paging, and page
        // 1 of 3 moves on to 2. A missing totalPage reads as 0, which makes the first page also
        // the last.
        if (page >= biz.getIntValue("totalPage")) {
            setLastPage(true);
        } else {
            setCurrentPage(page + 1);
        }
        List<DetailInfo> details = new ArrayList<>(16);
        JSONArray list = biz.getJSONArray("list");
        BankAcnt acnt = request.getAcnt();
        // A missing list gives an empty response for this page, while the page counter above has
        // still been moved.
        for (int i = 0; list != null && i < list.size(); i++) {
            details.add(parseRow(acnt, list.getJSONObject(i)));
        }
        return new EBBankDetailResponse(details);
    }

    private DetailInfo parseRow(BankAcnt acnt, JSONObject row) {
        DetailInfo detail = new DetailInfo();
        detail.setAccNo(acnt.getAccNo());
        detail.setAccName(acnt.getAccName());
        detail.setBankName(acnt.getBankName());
        detail.setCurrency(acnt.getCurrency());
        String date = row.getString("transDate");
        // An absent time becomes 000000, which is midnight of transDate. Date and time are parsed
        // together as fourteen digits, so transDate must be yyyyMMdd and transTime HHmmss.
        String time = StringUtils.isEmpty(row.getString("transTime")) ? "000000" : row.getString("transTime");
        detail.setTransDate(LocalDateUtil.parserDate(date));
        detail.setTransTime(LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        BigDecimal amount = new BigDecimal(row.getString("amount"));
        String flag = row.getString("dcFlag");
        // D is money out and fills the debit side; C is money in and fills the credit side; the
        // other side is set to zero. Any other flag fails the whole page instead of guessing a
        // direction.
        if ("D".equals(flag)) {
            detail.setDebitAmount(amount);
            detail.setCreditAmount(BigDecimal.ZERO);
        } else if ("C".equals(flag)) {
            detail.setDebitAmount(BigDecimal.ZERO);
            detail.setCreditAmount(amount);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的借贷标志：%s。", "DetailImpl_0", "ebg-aqap-banks-wzb-opa"), flag));
        }
        // The running balance is optional and stays unset when it is empty.
        if (!StringUtils.isEmpty(row.getString("balance"))) {
            detail.setBalance(new BigDecimal(row.getString("balance")));
        }
        detail.setOppAccNo(row.getString("oppAcctNo"));
        detail.setOppAccName(row.getString("oppAcctName"));
        detail.setOppBankName(row.getString("oppBankName"));
        detail.setBankDetailNo(row.getString("transSeqno"));
        // postscript is preferred as the explanation, with summary used when postscript is empty.
        String explanation = StringUtils.isEmpty(row.getString("postscript")) ? row.getString("summary") : row.getString("postscript");
        // 付款时加入的 KD 标记还原为付款明细流水号
        if (!StringUtils.isEmpty(explanation) && explanation.contains("_KD_")) {
            detail.setKdFlag(BizNoUtil.getId(explanation));
            detail.setPayBankDetailSeqID(BizNoUtil.getId(explanation));
            explanation = BizNoUtil.getMsg(explanation);
        }
        detail.setExplanation(explanation);
        // 键与唯一性规则一致：accNo、transDate、transSeqno
        JSONObject json = new JSONObject(true);
        json.put("accNo", acnt.getAccNo());
        json.put("transDate", date);
        json.put("transSeqno", row.getString("transSeqno"));
        detail.setJsonMap(json.toJSONString());
        return detail;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        WzbOpaHelper.configFactory(factory);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "account.detail.query";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_1", "ebg-aqap-banks-wzb-opa");
    }
}
