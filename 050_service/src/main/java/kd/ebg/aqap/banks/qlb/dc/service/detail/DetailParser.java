/*
 * Parses the reply to a detail request into DetailInfo records. The common head is checked first.
 * Code 000305 and a missing opResult both yield an empty list, while any other non-0000 code
 * throws. Each row under opResult/list becomes one DetailInfo. BankBusinessConfig is read again
 * here, both to decide whether the counterparty bank name exists (CBE008 only) and to choose which
 * field supplies the summary.
 */
package kd.ebg.aqap.banks.qlb.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qlb.dc.service.BankBusinessConfig;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Parser;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 历史明细&当日明细 解析器(由于银行返回字段不同，这里解析可以做个兼容)
 *
 */
public class DetailParser implements QLB_Constants {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailParser.class);

    /**
     * Returns a response with zero or more records. The list starts empty and is returned as is on
     * every early exit.
     */
    public static EBBankDetailResponse parseDetailMessage(BankDetailRequest rqst, String rspStr) throws EBServiceException {
        BankResponse resp = QLB_Parser.parserCommonHead(rspStr);

        List<DetailInfo> detailInfos = new ArrayList<>(16);
        if (!"0000".equals(resp.getResponseCode())) {
            // 000305 is treated as "no records" and returns the empty list instead of raising an
            // error.
            if("000305".equals(resp.getResponseCode())){
                return new EBBankDetailResponse(detailInfos);
            }
            throw new EBServiceException(String.format(ResManager.loadKDString("本次交易明细查询失败, 异常信息为:%s", "DetailParser_5", "ebg-aqap-banks-qlb-dc",new Object[0]), resp.toString()));
        }
        Element root = QLB_Parser.parseRootElement(rspStr);

        Element opResult = root.getChild("opRep").getChild("opResult");
        // A reply with no opResult is logged and treated as having no details.
        if (null == opResult) {
            logger.info("返回的<opResult>为空，无交易明细");
            return new EBBankDetailResponse(detailInfos);
        }
        Element list = opResult.getChild("list");
        List rowList = list.getChildren("row");
        // Rows are converted in document order. If any row fails, the exception propagates and no
        // partial list is returned.
        if (rowList != null && rowList.size() != 0) {
            for (int i = 0; i < rowList.size(); i++) {
                Element row = (Element) rowList.get(i);
                DetailInfo detail = parseEachDetailInfo(rqst.getAcnt(), row);
                detailInfos.add(detail);
            }
            logger.info("---解析<交易明细>报文结束---");
            return new EBBankDetailResponse(detailInfos);
        }
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * Maps one row to a DetailInfo. The account number and name come from the requesting account,
     * not from the row. Validation fails fast: an empty date, an unparseable time or an unknown
     * debit/credit flag each throws EBServiceException.
     */
    private static DetailInfo parseEachDetailInfo(BankAcnt acnt, Element row) throws EBServiceException {
        String tran_date = row.getChildTextTrim("TRAN_DATE");
        String TRAN_DESC = row.getChildTextTrim("TRAN_DESC");
        String cur = row.getChildTextTrim("CCY");
        String tran_amount = row.getChildTextTrim("TRAN_AMT");
        String cd_flag = row.getChildTextTrim("CR_DR_MAINT_IND");
        String balance = row.getChildTextTrim("ACTUAL_BAL_AMT");
        String OppAcctNo = row.getChildTextTrim("OTH_ACCT_NO");
        String OppAccName = row.getChildTextTrim("OTH_ACCT_NAME");
        String remark = row.getChildTextTrim("REMARKS");
        String tran_time = row.getChildTextTrim("TRANSDATETIME");

        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setAccNo(acnt.getAccNo());
        detailInfo.setAccName(acnt.getAccName());
        detailInfo.setOppAccNo(OppAcctNo);
        detailInfo.setOppAccName(OppAccName);
        // OTH_ACCT_BANKNAME is read only under CBE008. The check uses the current config, so it
        // should match the code that was used when the request was packed.
        if("CBE008".equals(BankBusinessConfig.getDetailCode())) {
            String bankName = row.getChildTextTrim("OTH_ACCT_BANKNAME");
            detailInfo.setOppBankName(bankName);
        }
        detailInfo.setCurrency(cur);

        if (StringUtils.isEmpty(tran_date)) {
            throw new EBServiceException(ResManager.loadKDString("银行返回报文的交易日期为空。", "DetailParser_2", "ebg-aqap-banks-qlb-dc",new Object[0]));
        }
        try {
            detailInfo.setTransDate(LocalDateUtil.parserDate(tran_date));
            // The time is built from the 8-digit date. With no TRANSDATETIME it falls back to
            // midnight through "000000". Otherwise the pattern expects a time like 14:30:05
            // appended directly after the date.
            if (StringUtils.isEmpty(tran_time)) {
                detailInfo.setTransTime(LocalDateTime.parse(tran_date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            } else {
                detailInfo.setTransTime(LocalDateTime.parse(tran_date+tran_time, DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss")));
            }
        } catch (EBServiceException | DateTimeParseException e) {
            throw new EBServiceException(String.format(ResManager.loadKDString("格式化交易时间出现异常：%s。", "DetailParser_6", "ebg-aqap-banks-qlb-dc",new Object[0]), e.getMessage()));
        }
        // C puts the amount in credit with 0.00 debit, and D does the reverse. Any other flag,
        // including null, throws rather than guessing a direction.
        if ("C".equals(cd_flag)) {
            detailInfo.setCreditAmount(new BigDecimal(tran_amount));
            detailInfo.setDebitAmount(new BigDecimal("0.00"));
        } else if ("D".equals(cd_flag)) {
            detailInfo.setCreditAmount(new BigDecimal("0.00"));
            detailInfo.setDebitAmount(new BigDecimal(tran_amount));
        } else {
            throw new EBServiceException(String.format(ResManager.loadKDString("银行返回的借贷方向<CR_DR_MAINT_IND>为%s,无法确定交易的借贷方向",
                    "DetailParser_7", "ebg-aqap-banks-qlb-dc",new Object[0]), cd_flag));
        }
        detailInfo.setBalance(new BigDecimal(balance));
        //使用银行参数区分是使用交易描述还是备注作为摘要
        String explan = "TRAN_DESC".equals(BankBusinessConfig.choosePS())?TRAN_DESC:remark;
        if(!StringUtils.isEmpty(explan) && explan.contains("@KD")){
            // Splits on "@KD": the part before the marker is stored as KDRetFlag and the part
            // after becomes the summary. "X1@KDpay" gives flag "X1" and summary "pay". "X1@KD"
            // gives an empty summary, because split drops trailing empty strings and leaves one
            // element. "a@KDb@KDc" keeps only "b".
            String[] explans = explan.split("@KD");
            DetailSysFiled.set(detailInfo,"KDRetFlag",explans[0]);
            explan = explans.length>1?explans[1]:"";
        }
        detailInfo.setExplanation(explan);

        // The JSON keeps the raw row values. rAmount is the amount in plain notation, so "1.5E+3"
        // is stored as "1500".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("SEQ_NO", row.getChildTextTrim("SEQ_NO"));
        jsonObject.put("cdFlag", cd_flag);
        jsonObject.put("tranDate", tran_date);
        jsonObject.put("Amount", tran_amount);
        jsonObject.put("rAmount",new BigDecimal(tran_amount).toPlainString());
        detailInfo.setJsonMap(jsonObject.toJSONString());

        // The receipt number is derived by MatchRule from the account, the transaction date and
        // the same JSON text stored in jsonMap above.
        String receiptNo = MatchRule.getInstance().getReceiptNo(acnt.getAccNo(), tran_date, jsonObject.toJSONString());
        detailInfo.setReceiptNo(receiptNo);
        return detailInfo;
    }
}
