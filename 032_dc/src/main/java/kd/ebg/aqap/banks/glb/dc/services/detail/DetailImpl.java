/*
 * Builds signed, paged history-detail requests for one account and date range, and turns the
 * bank's XML replies into DetailInfo records. pack reads the framework's current page, puts it in
 * the request and asks for 20 rows per page. parse checks the return code, then lets lastPage
 * decide whether more pages remain; when they do, lastPage advances the current page so the next
 * pack asks for it. Each reply row becomes one DetailInfo, whose receipt number is made unique
 * within that reply by a counting suffix. pack and parse share this page state, so each parse must
 * follow the pack of the same page.
 */
package kd.ebg.aqap.banks.glb.dc.services.detail;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBPacker;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBStringUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * Pattern for the beginDate and endDate request fields: eight digits for year, month and day,
     * with no separators.
     */
    private static final String FORMAT = "yyyyMMdd";

    @Override
    public String pack(BankDetailRequest request) {
        // A value of "0" means no page has been requested yet, and the bank counts pages from 1,
        // so the first request is sent as page 1.
        String currentPage = getCurrentPage();
        //第一页从1开始
        if ("0".equals(currentPage)) {
            setCurrentPage(1);
        }

        Element ebank_root = new Element("ebank");

        JDomUtils.addChild(ebank_root, GLBPacker.getHeadPackerData(getBizCode()));
        Element body = new Element("body");
        JDomUtils.addChild(body, "accountNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "beginDate", request.getStartDate().format(DateTimeFormatter.ofPattern(FORMAT)));
        JDomUtils.addChild(body, "endDate", request.getEndDate().format(DateTimeFormatter.ofPattern(FORMAT)));
        // This page size of 20 must match the one lastPage assumes when it multiplies the page
        // number by 20 to decide whether rows remain.
        JDomUtils.addChild(body, "turnPageNum", getCurrentPage());
        JDomUtils.addChild(body, "turnPageShowNum", "20");

        JDomUtils.addChild(ebank_root, body);

        // Head and body are serialized separately and concatenated, and that exact text is what
        // gets signed.
        String headtosign = JDomUtils.element2StringPlain(ebank_root.getChild("head"), RequestContextUtils.getCharset());
        String bodytosign = JDomUtils.element2StringPlain(ebank_root.getChild("body"), RequestContextUtils.getCharset());
        String reqstMsg = headtosign + bodytosign;
        String sign = GLBPacker.sign(reqstMsg);
        JDomUtils.addChild(ebank_root, "sign", sign);

        sign = JDomUtils.element2StringPlain(ebank_root.getChild("sign"), RequestContextUtils.getCharset());
        // The request is assembled as a string rather than by serializing ebank_root. Blanks are
        // stripped from the signed head-and-body text and from the sign element, and both are
        // wrapped in a fixed UTF-8 declaration and an ebank tag.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ebank>"
                + GLBStringUtils.replaceBlank(reqstMsg)
                + GLBStringUtils.replaceBlank(sign)
                + "</ebank>";

    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseXml) {
        List<DetailInfo> detailList = new ArrayList<>(1);

        String encoding = RequestContextUtils.getCharset();
        Element ebenk = JDomUtils.string2Root(responseXml, encoding);
        Element head = ebenk.getChild("head");

        // Any return code other than "000000" ends the query with a service exception carrying the
        // bank's retMessage, before the body or paging is read.
        if (!"000000".equals(head.getChildTextTrim("retCode"))) {
            //历史明细查询失败 :%s。
            String errorMsg = String.format(ResManager.loadKDString("历史明细查询失败 :%s。", "DetailImpl_1", "ebg-aqap-banks-glb-dc", new Object[0]), head.getChildText("retMessage"));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element body = ebenk.getChild("body");

        String turnPageTotalNum = body.getChildText("turnPageTotalNum");
        // When lastPage returns false it has also advanced the current page, so this call is what
        // moves the query on to the next page.
        if (lastPage(turnPageTotalNum)) {
            setLastPage(true);
        }

        Element listElement = body.getChild("list");
        List list = listElement.getChildren("row");
        //to empty
        if (list.isEmpty()) {
            // An empty row list still returns a response, and the last-page flag above may already
            // have been set.
            return new EBBankDetailResponse();
        }


        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
        for (int i = 0; i < list.size(); i++) {
            DetailInfo detail = new DetailInfo();

            Element row = (Element) list.get(i);
            String currency = row.getChildText("currencyType");
            detail.setCurrency(currency);

            String acctNo = row.getChildTextTrim("acctNo");
            String accountName = row.getChildTextTrim("accountName");
            String accountOpenNode = row.getChildTextTrim("accountOpenNode");
            // The own account comes from the request, while the row's acctNo, accountName and
            // accountOpenNode describe the counterparty.
            detail.setAccNo(bankDetailRequest.getAcnt().getAccNo());
            detail.setOppAccNo(acctNo);
            detail.setOppAccName(accountName);
            detail.setOppBankName(accountOpenNode);

            String transferDate = row.getChildTextTrim("transferTime");
            // transferTime is read as eight date digits followed directly by a colon-separated
            // time, with no separator between them; text in any other shape makes parse throw
            // DateTimeParseException.
            LocalDateTime localDateTime = LocalDateTime.parse(transferDate, DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss"));

            detail.setTransTime(localDateTime);
            detail.setTransDate(localDateTime.toLocalDate());

            String payAmount = row.getChildTextTrim("payAmount");
            String recAmount = row.getChildTextTrim("recAmount");
            // payAmount becomes the debit and recAmount the credit. Both must be present and
            // numeric, since new BigDecimal throws on empty or non-numeric text, and the same
            // holds for balance.
            detail.setDebitAmount(new BigDecimal(payAmount));
            detail.setCreditAmount(new BigDecimal(recAmount));

            String balance = row.getChildTextTrim("balance");
            detail.setBalance(new BigDecimal(balance));

            String summary = row.getChildTextTrim("summary");
            detail.setExplanation(summary);

            // The row's whole structured data is kept as JSON, which also feeds the receipt number
            // below.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(row);
            detail.setJsonMap(jsonStr);

            detail.setBankDetailNo(row.getChildTextTrim("hostFlowNo"));

            String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());
            String receiptNo = MatchRule.getInstance().getReceiptNo(
                    bankDetailRequest.getAcnt().getAccNo(), transDateStr, jsonStr);

            // countMap is created afresh on each parse call, so duplicates are only counted within
            // one page. The first occurrence keeps the plain number and stores 0. The second gets
            // count 1 and becomes number-0001, the third becomes number-0002, and so on.
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo);
                countMap.put(receiptNo, ++count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            detailList.add(detail);
        }


        return new EBBankDetailResponse(detailList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * Business code that pack places in the request head.
     */
    @Override
    public String getBizCode() {
        return "CBE010201";
    }


    @Override
    public String getBizDesc() {
        return null;
    }


    /**
     * Every request goes to this path on the configured host and is sent as UTF-8 XML.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }


    /**
     * Treats turnPageTotalNum as a total row count with 20 rows per page; up to 20 rows means one
     * page. With 45 rows: page 1 gives 20 ≤ 45, so the page moves to 2 and false is returned. Page
     * 2 gives 40 ≤ 45 and moves to 3. Page 3 gives 60 > 45, so true. Non-numeric text makes
     * Integer.parseInt throw.
     */
    private boolean lastPage(String turnPageTotalNum) {
        int totalRows = Integer.parseInt(turnPageTotalNum);
        if (totalRows <= 20) {
            return true;
        } else {
            int coveredRows = Integer.parseInt(getCurrentPage()) * 20;
            if (coveredRows <= totalRows) {
                setCurrentPage(Integer.parseInt(getCurrentPage()) + 1);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Paging runs on the currentPage and last-page state that pack, parse and lastPage maintain.
     */
    @Override
    public boolean isSupportPage() {
        return true;
    }


}
