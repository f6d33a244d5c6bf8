/*
 * Queries one account's transactions between two dates and turns each returned record into a
 * DetailInfo. pack writes the account, the currency and the dates as yyyyMMdd. parse checks the
 * answer's status, then walks Body/List/Map, and it rejects the whole answer if any record names
 * another account or an unknown debit/credit flag. Amounts go through BigDecimalHelper, and each
 * record keeps a JSON of its keys for the unique rule.
 */
package kd.ebg.aqap.banks.boimc.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boimc.dc.service.ResponseChecker;
import kd.ebg.aqap.banks.boimc.dc.service.utils.BigDecimalHelper;
import kd.ebg.aqap.banks.boimc.dc.service.utils.DateFormatter;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Account transaction detail for a date range, trade code B2EActTrsQry, in the GBK XML layout of
 * the balance query (Message/Head/Body/List/Map). The unique rule reads accNo, transDate,
 * detailSequence and logNo from each record's JSON.
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "B2EActTrsQry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]);
    }

    public String pack(BankDetailRequest request) {
        Element message = new Element("Message");
        Element head = new Element("Head");
        JDomUtils.addChild(message, head);
        JDomUtils.addChild(head, "TrsCode", getBizCode());
        // The request time is taken in the server's default zone, as yyyyMMddHHmmss.
        JDomUtils.addChild(head, "ERPTrsTimestamp", DateFormatter.format2DateTime(new Date()));
        Element body = new Element("Body");
        JDomUtils.addChild(message, body);
        JDomUtils.addChild(body, "AcNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "Currency", request.getBankCurrency());
        JDomUtils.addChild(body, "BeginDate", DateFormatter.format2Date(request.getStartDate()));
        JDomUtils.addChild(body, "EndDate", DateFormatter.format2Date(request.getEndDate()));
        // The message is encoded as GBK, and parse decodes the answer with the same charset.
        return JDomUtils.root2String(message, "GBK");
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String rspStr) {
        BankAcnt acnt = request.getAcnt();
        Element root = JDomUtils.string2Root(rspStr, "GBK");
        // The answer's status is checked before any record is read.
        ResponseChecker.checkResponse(root, ResManager.loadKDString("明细查询业务", "DetailImpl_1", "ebg-aqap-banks-boimc-dc", new Object[0]));
        // Body must be present but List may be absent, and a missing List gives an empty detail
        // list rather than an error.
        Element list = JDomUtils.getChildElement(JDomUtils.getChildElementNotNull(root, "Body"), "List");
        List<DetailInfo> details = new ArrayList<>(16);
        if (list == null) {
            return new EBBankDetailResponse(details);
        }
        for (Element map : list.getChildren("Map")) {
            String acNo = JDomUtils.getChildTextNotNull(map, "AcNo");
            // Any record for another account aborts the whole parse, so no partial list is
            // returned.
            if (!acnt.getAccNo().equals(acNo)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回的帐号%1$s不等于查询的帐号%2$s。",
                        "DetailImpl_2", "ebg-aqap-banks-boimc-dc", new Object[0]), acNo, acnt.getAccNo()));
            }
            String transDate = JDomUtils.getChildTextNotNull(map, "TransDate");
            String transTime = JDomUtils.getChildText(map, "TransTime");
            String cdFlag = JDomUtils.getChildTextNotNull(map, "CDFlag");
            // A missing or non-numeric Amount throws with the field named, and "1,500.00" is read
            // as 1500.00.
            BigDecimal amount = BigDecimalHelper.convert(JDomUtils.getChildText(map, "Amount"),
                    ResManager.loadKDString("交易金额", "DetailImpl_3", "ebg-aqap-banks-boimc-dc", new Object[0]));
            DetailInfo info = new DetailInfo();
            info.setAccNo(acnt.getAccNo());
            info.setAccName(acnt.getAccName());
            info.setBankName(acnt.getBankName());
            info.setCurrency(request.getBankCurrency());
            // TransDate must be yyyyMMdd, and any other shape makes LocalDate.parse throw.
            LocalDate date = LocalDate.parse(transDate, DateFormatter.DATE);
            info.setTransDate(date);
            // A time is used only when it has exactly six characters (HHmmss). "093005" with its
            // date gives 09:30:05, while "93005" or no time at all falls back to midnight of that
            // date.
            info.setTransTime(transTime == null || transTime.length() != 6 ? date.atStartOfDay()
                    : LocalDateTime.parse(transDate + transTime, DateFormatter.DATE_TIME));
            // C is a credit to the account; D a debit.
            if ("C".equals(cdFlag)) {
                info.setCreditAmount(amount);
                info.setDebitAmount(BigDecimal.ZERO);
            } else if ("D".equals(cdFlag)) {
                info.setDebitAmount(amount);
                info.setCreditAmount(BigDecimal.ZERO);
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回未知的借贷标志:%s。",
                        "DetailImpl_4", "ebg-aqap-banks-boimc-dc", new Object[0]), cdFlag));
            }
            // Balance is optional and is left unset when absent or empty, but a value that is
            // present and not a number throws.
            String balance = JDomUtils.getChildText(map, "Balance");
            if (balance != null && !balance.isEmpty()) {
                info.setBalance(BigDecimalHelper.convert(balance, ResManager.loadKDString("余额", "DetailImpl_5", "ebg-aqap-banks-boimc-dc", new Object[0])));
            }
            info.setOppAccNo(JDomUtils.getChildText(map, "OppAcNo"));
            info.setOppAccName(JDomUtils.getChildText(map, "OppAcName"));
            info.setOppBankName(JDomUtils.getChildText(map, "OppBankName"));
            info.setExplanation(JDomUtils.getChildText(map, "Remark"));
            // Besides the unique-rule keys, the JSON stores LogNo a second time as serialNo, plus
            // the opposite account, the flag and the amount in plain form, e.g. 1500.00 rather
            // than exponent notation.
            JSONObject json = new JSONObject();
            json.put("accNo", acnt.getAccNo());
            json.put("transDate", transDate);
            json.put("detailSequence", JDomUtils.getChildText(map, "DetailSequence"));
            json.put("logNo", JDomUtils.getChildText(map, "LogNo"));
            json.put("serialNo", JDomUtils.getChildText(map, "LogNo"));
            json.put("oppAccNo", info.getOppAccNo());
            json.put("Amount", amount.toPlainString());
            json.put("cdFlag", cdFlag);
            info.setJsonMap(json.toJSONString());
            details.add(info);
        }
        return new EBBankDetailResponse(details);
    }
}
