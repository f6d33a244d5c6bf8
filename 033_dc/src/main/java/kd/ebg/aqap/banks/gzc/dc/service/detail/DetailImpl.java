/*
 * Pages through the historical transactions of one account. pack sends the account, currency, date
 * range as yyyyMMdd, page index and a page size of 10. parseDetails checks the head code, advances
 * the stored page number and sets the last-page flag from the returned Size, then maps each Map
 * row to a DetailInfo with a receipt number made unique within that reply. The current page and
 * last-page flag are inherited state shared by both methods, so the page index that pack sends
 * depends on what the previous parse stored.
 */
package kd.ebg.aqap.banks.gzc.dc.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Packer;
import kd.ebg.aqap.banks.gzc.dc.service.GZC_DC_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 历史交易明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {

    /**
     * 银行分页查询，每页最大返回条数
     */
    public static final int PageSize = 10;

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        // Historical detail requests run through the inherited doBiz.
        return doBiz(request);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        // 获取账号
        BankAcnt acnt = bankDetailRequest.getHeader().getAcnt();
        String accNo = acnt.getAccNo();

        // 报文打包
        Element root = GZC_DC_Packer.packRoot(getBizCode());

        // 交易主体
        Element body = JDomUtils.addChild(root,"Body");

        // 交易账号
        JDomUtils.addChild(body,"AC_NO",accNo);
        // 币种
        JDomUtils.addChild(body,"ACCT_CCY_CD",bankDetailRequest.getBankCurrency());
        // 开始日期
        JDomUtils.addChild(body,"BeginDate", LocalDateUtil.formatDate(bankDetailRequest.getStartDate(),"yyyyMMdd"));
        // 结束日期
        JDomUtils.addChild(body,"EndDate",LocalDateUtil.formatDate(bankDetailRequest.getEndDate(),"yyyyMMdd"));
        // 分页查询
        String pageTag = getCurrentPage();
        // An unset or zero page marker is normalised to 1, so the first request asks for page 1;
        // later requests send the value that parseDetails advanced.
        if (StringUtils.isEmpty(pageTag) || "0".equalsIgnoreCase(pageTag)) {
            setCurrentPage(1);
        }
        // 页号
        JDomUtils.addChild(body,"PageIndex",getCurrentPage());
        // 每页记录数
        JDomUtils.addChild(body,"PageSize",String.valueOf(PageSize));

        // Encoded with the EBContext charset, while parseDetails decodes replies with the request
        // context charset.
        String encoding = EBContext.getContext().getCharsetName();
        return JDomUtils.root2String(root,encoding);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        return new EBBankDetailResponse(parseDetails(request,responseStr));
    }

    /**
     * 解析交易明细
     * @param rqst 请求
     * @param rspStr 响应字符串
     * @return 交易明细
     */
    private List<DetailInfo> parseDetails(BankDetailRequest rqst, String rspStr) {
        List<DetailInfo> detailList = new ArrayList<>(16);

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // 请求失败
        BankResponse headRsp = GZC_DC_Parser.parseINFO(root);
        // Only an exact 00000000 counts as success; anything else throws with the bank's code and
        // message before any paging state changes.
        if (!("00000000".equals(headRsp.getResponseCode()))) {
            String errorMsg = String.format(ResManager.loadKDString("赣州银行响应码:%1$s;出错原因为:%2$s。","DetailImpl_3","ebg-aqap-banks-gzc-dc"), headRsp.getResponseCode(), headRsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element body = root.getChild("Body");
        String size = body.getChildTextTrim("Size");

        // 明细数量为零结束解析
        if ("0".equalsIgnoreCase(size)) {
            // A Size of 0 ends paging and returns an empty list without advancing the page number.
            setLastPage(true);
            return detailList;
        }

        // 页码
        int page = Integer.parseInt(getCurrentPage()) + 1;
        setCurrentPage(page);

        /*
         * 返回条数小于PageSize时视为最后一页，不再查询下一页。
         */
        if(StringUtils.isNotEmpty(size)){
            // With PageSize 10, a Size of 7 marks the last page while 10 keeps paging; a missing
            // Size also stops paging, and a non-numeric one throws NumberFormatException.
            if(Integer.parseInt(size) < PageSize){
                setLastPage(true);
            }else{
                setLastPage(false);
            }
        } else{
            setLastPage(true);
        }

        // 交易列表
        Element tranList = body.getChild("List");

        // 多笔交易
        List items = tranList.getChildren("Map");

        // 同一回单号出现次数，用于生成不重复的回单号
        Map<String, Integer> countMap = new HashMap<>();

        for (int i = 0; i < items.size(); i++) {
            Element node = (Element) items.get(i);

            // 交易流水号
            String refnbr = node.getChildTextTrim("REFNBR");
            // 交易日期
            String etydat = node.getChildTextTrim("ETYDAT");
            // 交易时间
            String etytim = node.getChildTextTrim("ETYTIM");
            // 收支标志
            String debitLndFlg = node.getChildTextTrim("DEBIT_LND_FLG");
            // 付款银行账号
            String pyAcctNo = node.getChildTextTrim("PyAcctNo");
            // 交易金额
            String amount = node.getChildTextTrim("Amount");
            // 对方账号
            String txCntptyAcctNum = node.getChildTextTrim("TX_CNTPTY_ACCT_NUM");
            // 对方单位名称
            String txnCntptyNm = node.getChildTextTrim("TXN_CNTPTY_NM");
            // 币种
            String acctCcyCd  = node.getChildTextTrim("ACCT_CCY_CD");
            // 摘要
            String remark = node.getChildTextTrim("Remark");
            // 用途
            String uses1 = node.getChildTextTrim("Uses1");

            DetailInfo detail = new DetailInfo();

            // 交易日期
            detail.setTransDate(LocalDate.parse(etydat,DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            // ETYDAT must be yyyy-MM-dd and ETYTIM HH:mm:ss; they are joined with a space for the
            // timestamp, and any other format throws DateTimeParseException.
            detail.setTransTime(LocalDateTime.parse(etydat + " " + etytim,DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

            // Both values parse the same Amount text; only one of them is used, chosen by the flag
            // below.
            BigDecimal payAmountD = new BigDecimal(amount);
            BigDecimal recAmountD = new BigDecimal(amount);

            // Flag 0 fills the debit side and flag 1 the credit side, with the other side set to
            // zero; any other value aborts the whole page with a service exception.
            if (debitLndFlg.equalsIgnoreCase("0")) {
                detail.setDebitAmount(payAmountD);
                detail.setCreditAmount(new BigDecimal(0));
            } else if (debitLndFlg.equalsIgnoreCase("1")) {
                detail.setDebitAmount(new BigDecimal(0));
                detail.setCreditAmount(recAmountD);
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未知的收支标志:%s。", "DetailImpl_4", "ebg-aqap-banks-gzc-dc"), debitLndFlg));
            }

            // The account number comes from the row's PyAcctNo, not from the account in the
            // request.
            detail.setAccNo(pyAcctNo);
            detail.setOppAccNo(txCntptyAcctNum);
            detail.setOppAccName(txnCntptyNm);
            detail.setCurrency(acctCcyCd);
            detail.setUseCn(uses1);
            detail.setExplanation(remark);

            // 回单号匹配
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(node);
            // The structured JSON of the raw Map node is stored on the detail and also feeds the
            // receipt-number derivation below.
            detail.setJsonMap(jsonStr);

            // The receipt number is derived from the request's account, the formatted transaction
            // date and the row JSON.
            String accNo = rqst.getHeader().getAcnt().getAccNo();
            String transDate = LocalDateUtil.formatDate(detail.getTransDate());
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, transDate, jsonStr);

            // The first occurrence keeps the base number and records 0, and repeats get a
            // four-digit suffix, e.g. base R seen three times gives R, R-0001, R-0002; the map is
            // local to one reply, so repeats across pages get no suffix.
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }

            detail.setReceiptNo(receiptNo);
            // REFNBR is kept as the bank's own detail number alongside the derived receipt number.
            detail.setBankDetailNo(refnbr);

            detailList.add(detail);
        }

        return detailList;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "10000001";// 交易查询接口
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史交易明细查询", "DetailImpl_2","ebg-aqap-banks-gzc-dc");
    }

    /**
     * 银行是否支持分页查询
     *
     * @return
     */
    @Override
    public boolean isSupportPage() {
        // Returns true, matching the page index and last-page flag that pack and parseDetails
        // maintain.
        return true;
    }

    /**
     * 设置请求头Content-Type
     *
     * @param connectionFactory
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory){
        // Base configuration runs first, then Content-Type is fixed to XML with utf-8, whatever
        // charset the body was encoded with.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/xml;charset=utf-8");
    }

}
