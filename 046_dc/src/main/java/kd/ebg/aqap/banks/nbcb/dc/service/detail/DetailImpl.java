/*
 * Queries account detail one page at a time over the front's HTTP service. The page number lives
 * in the state of AbstractDetailImpl: pack sends it, and parse either marks the last page or
 * advances it for the next pack. Each pack first gets a session from LoginAndOut. Each returned
 * row for the requested account becomes a DetailInfo carrying a small JSON of its key fields.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.service.DomHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.EBBizType;
import kd.ebg.aqap.banks.nbcb.dc.service.NBCBEBankDataHelper;
import kd.ebg.aqap.banks.nbcb.dc.service.ResponseCheck;
import kd.ebg.aqap.banks.nbcb.dc.service.loginout.LoginAndOut;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 交易明细查询（srv005_queryTransDetail），当日与历史明细共用，按页查询（YEMA 页码，MYTS 每页条数，
 * 返回 ZYS 总页数）。JDBZ：1-借（支出），2-贷（收入）。
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * Sent as MYTS, the number of rows asked for per page.
     */
    private static final String PAGE_SIZE = "50";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // An unset or 0 page restarts paging at 1, so the first pack of a query always asks for
        // page 1.
        if (StringUtils.isEmpty(getCurrentPage()) || "0".equals(getCurrentPage())) {
            setCurrentPage(1);
        }
        Element root = new Element("NBCBEBankData");
        // A session is fetched for every page. It may come from a fresh login if the cached one
        // has aged out, and it is empty in login-free mode. getBizCode doubles as the serviceId.
        NBCBEBankDataHelper.add(root, LoginAndOut.getLoginAndOut().loginSessionId4Query(), getBizCode(), EBBizType.DETAIL);
        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "serialNo", RequestContextUtils.getRequestContext().getBankRequestSeq());
        JDomUtils.addChild(opReq, "reqTime", DateUtil.formatDateTime(new Date()));
        Element reqParam = JDomUtils.addChild(opReq, "ReqParam");
        JDomUtils.addChild(reqParam, "ZHHA", request.getAcnt().getAccNo());
        // Both dates must be set, since they are formatted here as yyyy-MM-dd without a null
        // check.
        JDomUtils.addChild(reqParam, "KSSJ", request.getStartDate().format(DATE));
        JDomUtils.addChild(reqParam, "JSSJ", request.getEndDate().format(DATE));
        JDomUtils.addChild(reqParam, "YEMA", getCurrentPage());
        JDomUtils.addChild(reqParam, "MYTS", PAGE_SIZE);
        JDomUtils.addChild(root, "signData", "null");
        return DomHelper.doc2StringPlain(new Document(root), RequestContextUtils.getCharset());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        // The code is checked before ZYS is read, so a refused query reports the bank's code and
        // message rather than a missing page count.
        ResponseCheck.checkResponse(root, EBBizType.DETAIL.getBizName());
        Element opRep = DomHelper.getChildElementNotNull(root, "opRep");
        int totalPages = Integer.parseInt(DomHelper.getChildTextNotNull(opRep, "ZYS", ResManager.loadKDString("总页数", "DetailImpl_0", "ebg-aqap-banks-nbcb-dc")));
        int page = Integer.parseInt(getCurrentPage());
        // With ZYS 3, pages 1 and 2 advance to 2 and 3, and page 3 is the last; with ZYS 0, paging
        // ends after page 1. The page moves before the list is read, so an empty page still
        // advances.
        if (page >= totalPages) {
            setLastPage(true);
        } else {
            setCurrentPage(page + 1);
        }
        List<DetailInfo> details = new ArrayList<>(16);
        Element list = opRep.getChild("list");
        // No list node means no rows on this page, and the paging state has already been updated.
        if (list == null) {
            return new EBBankDetailResponse(details);
        }
        BankAcnt acnt = request.getAcnt();
        for (Element row : list.getChildren("row")) {
            // Rows of another account, or rows without ZHHA, are skipped without error.
            if (!acnt.getAccNo().equals(DomHelper.getChildText(row, "ZHHA"))) {
                continue;
            }
            details.add(parseRow(acnt, row));
        }
        return new EBBankDetailResponse(details);
    }

    private DetailInfo parseRow(BankAcnt acnt, Element row) {
        DetailInfo detail = new DetailInfo();
        detail.setAccNo(acnt.getAccNo());
        detail.setAccName(acnt.getAccName());
        detail.setBankName(acnt.getBankName());
        String date = DomHelper.getChildTextNotNull(row, "JYRQ", ResManager.loadKDString("交易日期", "DetailImpl_1", "ebg-aqap-banks-nbcb-dc"));
        String time = DomHelper.getChildText(row, "JYSJ");
        detail.setTransDate(LocalDate.parse(date, DATE));
        // A missing or empty JYSJ gives midnight of JYRQ. A present time must be HH:mm:ss,
        // otherwise parsing throws.
        detail.setTransTime(LocalDateTime.parse(date + " " + (StringUtils.isEmpty(time) ? "00:00:00" : time.trim()),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        String flag = DomHelper.getChildTextNotNull(row, "JDBZ", ResManager.loadKDString("借贷标志", "DetailImpl_2", "ebg-aqap-banks-nbcb-dc"));
        // JYJE arrives trimmed and must be a plain decimal, otherwise BigDecimal throws
        // NumberFormatException.
        BigDecimal amount = new BigDecimal(DomHelper.getChildTextNotNull(row, "JYJE", ResManager.loadKDString("交易金额", "DetailImpl_3", "ebg-aqap-banks-nbcb-dc")));
        // The other side is set to zero rather than left null, and an unknown flag fails the whole
        // page.
        if ("1".equals(flag)) {
            detail.setDebitAmount(amount);
            detail.setCreditAmount(BigDecimal.ZERO);
        } else if ("2".equals(flag)) {
            detail.setDebitAmount(BigDecimal.ZERO);
            detail.setCreditAmount(amount);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的借贷标志：%s。", "DetailImpl_4", "ebg-aqap-banks-nbcb-dc"), flag));
        }
        String balance = DomHelper.getChildText(row, "YUER");
        // An empty or missing YUER leaves the balance unset rather than zero.
        if (!StringUtils.isEmpty(balance)) {
            detail.setBalance(new BigDecimal(balance.trim()));
        }
        // These fields are taken as sent, untrimmed, and are null when absent.
        detail.setCurrency(DomHelper.getChildText(row, "BIZH"));
        detail.setOppAccNo(DomHelper.getChildText(row, "DFZH"));
        detail.setOppAccName(DomHelper.getChildText(row, "DFHM"));
        detail.setOppBankName(DomHelper.getChildText(row, "DFHH"));
        String serial = DomHelper.getChildText(row, "DZHD");
        detail.setBankDetailNo(serial);
        String explanation = DomHelper.getChildText(row, "ZHAI");
        // 付款时加入的 KD 标记还原为付款明细流水号
        if (!StringUtils.isEmpty(explanation) && explanation.contains("_KD_")) {
            // The id taken from the summary goes into both kdFlag and payBankDetailSeqID, and the
            // summary is replaced by what BizNoUtil.getMsg returns.
            String seqId = BizNoUtil.getId(explanation);
            detail.setKdFlag(seqId);
            detail.setPayBankDetailSeqID(seqId);
            explanation = BizNoUtil.getMsg(explanation);
        }
        detail.setExplanation(explanation);
        JSONObject json = new JSONObject();
        json.put("accNo", acnt.getAccNo());
        json.put("transDate", date);
        json.put("JYRQ", date);
        json.put("DZHD", serial);
        json.put("JDBZ", flag);
        // toPlainString keeps exponent notation out of the JSON: an amount parsed from 1E+3 is
        // written as 1000.
        json.put("JYJE", amount.toPlainString());
        detail.setJsonMap(json.toJSONString());
        return detail;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        // pack also sends this code as the serviceId in the head.
        return "srv005_queryTransDetail";
    }

    @Override
    public String getBizDesc() {
        return EBBizType.DETAIL.getBizName();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        NBCBEBankDataHelper.configConnection(factory);
    }
}
