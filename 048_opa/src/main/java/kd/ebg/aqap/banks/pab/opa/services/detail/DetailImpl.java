/*
 * Fetches account transaction details for a date range, page by page; today's and earlier details
 * both go through this class. pack builds the request XML for the current page and wraps it in the
 * message head. parse checks the return code, advances the page counter or marks the last page,
 * and turns each "list" element into a DetailInfo through parseRow. The page counter is state kept
 * by AbstractDetailImpl, so for one query pack and parse must alternate: pack sends the page that
 * parse then advances.
 */
package kd.ebg.aqap.banks.pab.opa.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.PabOpaBankBusinessConfig;
import kd.ebg.aqap.banks.pab.opa.services.PackerHelper;
import kd.ebg.aqap.banks.pab.opa.services.PageUtil;
import kd.ebg.aqap.banks.pab.opa.services.ParserHelper;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询账户当日历史交易明细 [4013]：当日与历史明细共用，按页查询（PageNo 从 1 开始，每页 PAGE_SIZE 笔），
 * 返回 IsEnd 为 Y 时为最后一页。DcFlag：D-借（支出），C-贷（收入）。
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final String PAGE_SIZE = "30";

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // An unset or zero page counter means this is the first call of a query, so paging starts
        // at 1.
        if (StringUtils.isEmpty(getCurrentPage()) || "0".equals(getCurrentPage())) {
            setCurrentPage(1);
        }
        Element result = new Element("Result");
        JDomUtils.addChild(result, "AcctNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(result, "CcyCode", request.getBankCurrency());
        // Dates are sent as yyyyMMdd through BASIC_ISO_DATE.
        JDomUtils.addChild(result, "BeginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(result, "EndDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(result, "PageNo", getCurrentPage());
        // With 30 rows per page, 65 transactions take three calls. The end is signalled only by
        // the bank's IsEnd, not counted here.
        JDomUtils.addChild(result, "PageSize", PAGE_SIZE);
        // 1-按交易时间升序
        JDomUtils.addChild(result, "OrderMode", "1");
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, RequestContextUtils.getCharset());
        // The 4013 business code becomes the head's trade code, and a fresh sequence becomes the
        // request serial number.
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), getBizCode(), xmlStr, request.getHeader().getCustomerID());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        BankResponse bankRsp = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(responseStr, bankRsp);
        // Any code other than 000000 stops the query with an exception that carries the code and
        // message joined by a space.
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 :%s。", "DetailImpl_0", "ebg-aqap-banks-pab-opa"),
                    StringUtils.catWithSpace(bankRsp.getResponseCode(), bankRsp.getResponseMessage())));
        }
        Element root = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());
        // Y, ignoring case, ends paging. Any other value, including a missing IsEnd, moves to the
        // next page, and the counter advances before the account and rows are checked.
        if ("Y".equalsIgnoreCase(root.getChildTextTrim("IsEnd"))) {
            setLastPage(true);
        } else {
            setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
        }
        BankAcnt acnt = request.getAcnt();
        // The answer's AcctNo must equal the requested account exactly. A missing element reads as
        // null and also throws.
        if (!acnt.getAccNo().equals(root.getChildTextTrim("AcctNo"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号[%1$s]与返回账号[%2$s]不一致。", "DetailImpl_1", "ebg-aqap-banks-pab-opa"),
                    acnt.getAccNo(), root.getChildTextTrim("AcctNo")));
        }
        List<DetailInfo> details = new ArrayList<>(16);
        for (Element row : root.getChildren("list")) {
            // The currency of every row comes from the answer's CcyCode, not from the request.
            details.add(parseRow(acnt, root.getChildTextTrim("CcyCode"), row));
        }
        return new EBBankDetailResponse(details);
    }

    private DetailInfo parseRow(BankAcnt acnt, String currency, Element row) {
        DetailInfo detail = new DetailInfo();
        detail.setAccNo(acnt.getAccNo());
        detail.setAccName(acnt.getAccName());
        detail.setBankName(acnt.getBankName());
        detail.setCurrency(currency);
        String acctDate = row.getChildTextTrim("AcctDate");
        String txTime = row.getChildTextTrim("TxTime");
        detail.setTransDate(LocalDate.parse(acctDate, DateTimeFormatter.BASIC_ISO_DATE));
        // AcctDate followed by TxTime must form yyyyMMddHHmmss. A TxTime of 093015 gives 09:30:15
        // on the accounting day, and an empty TxTime becomes 000000, which is midnight.
        detail.setTransTime(LocalDateTime.parse(acctDate + (StringUtils.isEmpty(txTime) ? "000000" : txTime),
                DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // The amount is stored on the debit or credit side according to DcFlag, and the other side
        // is set to zero.
        BigDecimal amount = new BigDecimal(row.getChildTextTrim("TranAmount"));
        String dcFlag = row.getChildTextTrim("DcFlag");
        // 支出时对方为收款方，收入时对方为付款方
        if ("D".equalsIgnoreCase(dcFlag)) {
            detail.setDebitAmount(amount);
            detail.setCreditAmount(BigDecimal.ZERO);
            detail.setOppAccNo(row.getChildTextTrim("InAcctNo"));
            detail.setOppAccName(row.getChildTextTrim("InAcctName"));
            detail.setOppBankName(row.getChildTextTrim("InBankName"));
        } else if ("C".equalsIgnoreCase(dcFlag)) {
            detail.setDebitAmount(BigDecimal.ZERO);
            detail.setCreditAmount(amount);
            detail.setOppAccNo(row.getChildTextTrim("OutAcctNo"));
            detail.setOppAccName(row.getChildTextTrim("OutAcctName"));
            detail.setOppBankName(row.getChildTextTrim("OutBankName"));
        } else {
            // Any flag other than D or C, including a missing one, throws and fails the whole
            // page.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的借贷标志：%s。", "DetailImpl_2", "ebg-aqap-banks-pab-opa"), dcFlag));
        }
        String balance = row.getChildTextTrim("AcctBalance");
        // The balance is left unset when the row has none.
        if (!StringUtils.isEmpty(balance)) {
            detail.setBalance(new BigDecimal(balance));
        }
        String abstractDesc = row.getChildTextTrim("AbstractStrDesc");
        String purpose = row.getChildTextTrim("Purpose");
        // 摘要取值按配置：用途、摘要+用途，默认摘要
        if (PabOpaBankBusinessConfig.isPurposeAsAbstract()) {
            detail.setExplanation(purpose);
        } else if (PabOpaBankBusinessConfig.isMergeAsAbstract()) {
            detail.setExplanation(StringUtils.isEmpty(purpose) ? abstractDesc : abstractDesc + " " + purpose);
        } else {
            detail.setExplanation(abstractDesc);
        }
        detail.setBankDetailNo(row.getChildTextTrim("HostTrace"));
        String json = MatchRule.getInstance().getDetailJsonWithStructuredData(row);
        detail.setJsonMap(json);
        // The receipt number is derived from the account, the accounting date and the row's
        // structured JSON, so the JSON must be built before it.
        detail.setReceiptNo(MatchRule.getInstance().getReceiptNo(acnt.getAccNo(), acctDate, json));
        return detail;
    }

    @Override
    public String getDeveloper() {
        return "wang wu";
    }

    @Override
    public String getBizCode() {
        // The same code is also sent as the head's trade code by pack.
        return "4013";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户当日历史交易明细 [4013]", "DetailImpl_3", "ebg-aqap-banks-pab-opa");
    }
}
