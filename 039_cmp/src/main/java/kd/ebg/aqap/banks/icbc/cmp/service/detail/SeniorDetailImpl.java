/*
 * Queries an account's transactions through the bank's QHISD history interface and turns each
 * returned record into a DetailInfo. Current-day and history requests both go through hisDetail,
 * which calls the inherited doBiz page by page. It feeds each response's page number and next-page
 * tag back into the same request until a page is last or empty. pack builds the XML request from
 * the account, date range, currency and continuation tag. parse decodes the reply, checks the
 * result code and account, and maps every rd element.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.detail;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Implements both the current-day and the history detail contracts, so one class serves both
 * queries; detail simply delegates to hisDetail.
 */
public class SeniorDetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SeniorDetailImpl.class);

    public boolean isTodayDetailReverse() {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Set after the superclass configuration so that every request of this query is sent with
        // a form-urlencoded content type.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * 历史明细查询跟实时明细查询统一使用历史明细接口
     */
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        // The result starts with the first page's details, and each later page is appended through
        // response.getDetails().
        EBBankDetailResponse response = new EBBankDetailResponse();
        EBBankDetailResponse tempResponse = doBiz(request);
        response.setDetails(tempResponse.getDetails());
        // Paging stops on the last page or on a page with no rows, so a tag that keeps coming back
        // with empty pages cannot loop forever.
        while (!tempResponse.isLastPage() && tempResponse.getDetails().size() > 0) {
            // continue query
            request.setPageNum(tempResponse.getPageNum());
            request.setNextPageTag(tempResponse.getNextPageTag());

            tempResponse = doBiz(request);
            response.getDetails().addAll(tempResponse.getDetails());
        }

        return response;
    }

    /**
     * Current-day queries take the same history path, with the same paging and parsing.
     */
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return hisDetail(request);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        return super.match(request);
    }

    /**
     * Builds the QHISD request: a CMP root, an in element under eb holding the query fields, and
     * then the serialized XML wrapped in a message head.
     */
    public String pack(BankDetailRequest request) {
        //创建CMP根报文
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QHISD");

        //获取eb元素
        Element eb = root.getChild("eb");

        //创建in并将其放入eb中
        Element in = JDomUtils.addChild(eb, "in");

        //向in中添加以下子元素
        JDomUtils.addChild(in, "AccNo", request.getHeader().getAcnt().getAccNo()); //帐号
        // BASIC_ISO_DATE writes the date as yyyyMMdd with no separators; the end date uses the
        // same format.
        JDomUtils.addChild(in, "BeginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));    //起始日期
        JDomUtils.addChild(in, "EndDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));        //截止日期
        // The amount range is fixed and does not depend on the request, so no amount filter from
        // the caller reaches the bank.
        JDomUtils.addChild(in, "MinAmt", "1");      //最小金额
        JDomUtils.addChild(in, "MaxAmt", "999999999999999");        //最大金额
        JDomUtils.addChild(in, "BankType", "");     //银行别
        // Empty or unset on the first page; on later pages it carries the tag from the previous
        // reply, as copied in by hisDetail.
        JDomUtils.addChild(in, "NextTag", request.getNextPageTag());        //接续标志
        JDomUtils.addChild(in, "CurrType", request.getHeader().getBankCurrency());      //币种
        JDomUtils.addChild(in, "DueBillNo", "");    //贷款借据号
        JDomUtils.addChild(in, "AcctSeq", "");      //多账户序号
        JDomUtils.addChild(in, "ComplementFlag", "");

        // The request is serialized with the context charset, the same one parse uses to read the
        // reply.
        String encoding = EBContext.getContext().getCharsetName();
        String msg = JDomUtils.root2String(root, encoding);
        // The head carries the same QHISD code as the root and the packer's default version.
        return ICBC_CMP_Packer.createMessageWithHead(msg, "QHISD", ICBC_CMP_Packer.DEFAULT_VERSION);
    }


    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        //对银行返回的报文进行解码
        String rspStrDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);

        List<DetailInfo> detailList = new ArrayList<>(16);
        BankAcnt acnt = request.getHeader().getAcnt();

        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(rspStrDecoded, encoding);
        Element eb = root.getChild("eb");
        Element out = eb.getChild("out");
        Element pub = eb.getChild("pub");
        // The pub element carries the result code and message; out carries the account and the rd
        // rows.
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

        // Code "0" means success; B0116 and 310211 mean no transactions, so an empty list is
        // returned. Any other code throws with the code and message joined by a space.
        if (!"0".equalsIgnoreCase(headRsp.getResponseCode())) {
            if ("B0116".equalsIgnoreCase(headRsp.getResponseCode())
                        || "310211".equalsIgnoreCase(headRsp.getResponseCode())) {
                // 当日无交易信息
                return new EBBankDetailResponse(detailList);
            } else {
                String errMsg = String.format(ResManager.loadKDString("当日明细查询失败 :%s。", "SeniorDetailImpl_7", "ebg-aqap-banks-icbc-cmp", new Object[0])
                        , StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage()));
                throw EBExceiptionUtil.serviceException(errMsg);
            }
        }


        String accNo = out.getChildTextTrim("AccNo");
        // The reply must be for the requested account; the comparison ignores case. A mismatch
        // aborts the whole page.
        if (!accNo.equalsIgnoreCase(acnt.getAccNo())) {
            String errMsg = String.format(ResManager.loadKDString("工行错误的响应:请求的账号是%1$s;返回的账号却是%2$s。", "SeniorDetailImpl_8", "ebg-aqap-banks-icbc-cmp", new Object[0])
                    , acnt.getAccNo(), accNo);
            throw EBExceiptionUtil.serviceException(errMsg);
        }

        List list = out.getChildren("rd");


        // Counts repeats of each generated receipt number within this page only. The first
        // occurrence stays as is, the second gets "-0001", the third "-0002".
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(16);
        for (int i = 0; i < list.size(); i++) {
            DetailInfo detail = new DetailInfo();
            Element rd = (Element) list.get(i);

            String currency = rd.getChildTextTrim("CurrType");


            logger.info("币种1{}", currency);
            // The bank's currency text is converted to the standard code; both values are logged
            // for tracing.
            currency = CurrencyManager.instance().convert2BankStandard(currency);
            logger.info("币种2{}", currency);
            //币种
            detail.setCurrency(currency);

            //借贷标志
            String drcrf = rd.getChildTextTrim("Drcrf");
            //借方发生额
            String debitAmountStr = JDomUtils.getChildText(rd, "DebitAmount");
            //贷方发生额
            String creditAmountStr = JDomUtils.getChildText(rd, "CreditAmount");
            String balanceStr = JDomUtils.getChildText(rd, "Balance");
            // Only a row with both amount fields empty is rejected; one empty side is allowed and
            // later becomes zero.
            if (StrUtil.isEmpty(debitAmountStr) && StrUtil.isEmpty(creditAmountStr)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回的交易金额为空,debitAmount=%1$s,creditAmount=%2$s", "SeniorDetailImpl_9", "ebg-aqap-banks-icbc-cmp", new Object[0])
                        , debitAmountStr, creditAmountStr));
            }
            BigDecimal debitAmount = ParserUtils.convertCentStr2Yuan(debitAmountStr);// 借方金额
            BigDecimal creditAmount = ParserUtils.convertCentStr2Yuan(creditAmountStr);//贷方金额
            BigDecimal balance = ParserUtils.convertCentStr2Yuan(balanceStr);
            //借记：1；贷记：2
            if ("1".equalsIgnoreCase(drcrf)) {
                detail.setDebitAmount(debitAmount);
                if (null != creditAmount) {
                    detail.setCreditAmount(creditAmount);
                } else {
                    detail.setCreditAmount(ParserUtils.ZERO);
                }
            } else if ("2".equalsIgnoreCase(drcrf)) {
                detail.setCreditAmount(creditAmount);
                if (null != debitAmount) {
                    detail.setDebitAmount(debitAmount);
                } else {
                    detail.setDebitAmount(ParserUtils.ZERO);
                }
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回了未知的借贷标志Drcrf=%s。", "SeniorDetailImpl_10", "ebg-aqap-banks-icbc-cmp", new Object[0])
                        , drcrf));
            }
            // Balance is left unset when it converts to null.
            if (null != balance) {
                detail.setBalance(balance);
            }
            //对方账号
            String oppAccNo = rd.getChildTextTrim("RecipAccNo");
            //对方户名
            String oppAccName = rd.getChildTextTrim("RecipName");
            //对方银行名称
            String oppBankName = rd.getChildTextTrim("RecipBkName1");
            //给明细字段赋值
            detail.setOppAccNo(oppAccNo);
            detail.setOppAccName(oppAccName);
            // RecipBkName is only used when RecipBkName1 is empty.
            if (StrUtil.isEmpty(oppBankName)) {
                oppBankName = rd.getChildTextTrim("RecipBkName");
            }
            detail.setOppBankName(oppBankName);
            //摘要说明
            String summary = rd.getChildTextTrim("Summary");
            String postScript = rd.getChildTextTrim("PostScript");
            String ref = rd.getChildTextTrim("Ref");
            String busCode = rd.getChildTextTrim("BusCode");

            // On debit rows a "KD_" marker yields the pay-bank detail sequence ID, checked in the
            // order Ref, PostScript, BusCode. A Ref of "KD_88" gives "88". A PostScript of
            // "88KD_rent" gives ID "88" and leaves PostScript as "rent". For BusCode the first
            // three characters are dropped.
            if ("1".equalsIgnoreCase(drcrf)) {
                if (ref != null && ref.startsWith("KD_")) {
                    String batchNo = ref.substring("KD_".length());
                    detail.setPayBankDetailSeqID(batchNo);
                } else if (postScript != null && postScript.indexOf("KD_") != -1) {
                    String batchNo = postScript.substring(0, postScript.indexOf("KD_"));
                    postScript = postScript.substring(batchNo.length() + "KD_".length());
                    detail.setPayBankDetailSeqID(batchNo);
                } else if (busCode != null && busCode.indexOf("KD_") != -1) {
                    String batchNo = busCode.substring("KD_".length());
                    detail.setPayBankDetailSeqID(batchNo);
                }
                // The KD flag is set on every debit row, whether or not a marker was found.
                detail.setKdFlag("KD");
            }

            // The PostScript, stripped of any marker prefix above, takes priority; the summary is
            // used only when it is empty.
            if (StrUtil.isEmpty(postScript)) {
                detail.setExplanation(summary);
            } else {
                detail.setExplanation(postScript);
            }
            //管家卡卡号追加到摘要后
            String masterCardNo = rd.getChildText("MDCARDNO");
            // When MDCARDNO is present, it is appended after the explanation with a localized
            // label.
            if (!StrUtil.isEmpty(masterCardNo)) {
                StringBuilder sb = new StringBuilder();
                sb.append(detail.getExplanation()).append(ResManager.loadKDString("-管家卡卡号：", "SeniorDetailImpl_5", "ebg-aqap-banks-icbc-cmp", new Object[0])).append(masterCardNo);
                detail.setExplanation(sb.toString());
            }

            String useCn = rd.getChildTextTrim("UseCN");
            detail.setUseCN(useCn);


            String timeStamp = rd.getChildTextTrim("Time");
            String dateStr = rd.getChildTextTrim("Date");

            // Normalizes Time to yyyy-MM-dd-HH.mm.ss. An 8-character time such as "10.15.30" gets
            // the Date field prefixed with dashes. A longer timestamp is cut to 19 characters to
            // drop the fractional seconds.
            if (timeStamp.length() == 8) {
                //只给到时间,补上日期
                timeStamp = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8) + "-" + timeStamp;
            } else if (timeStamp.length() > 19) {
                //去除SSSSSS
                timeStamp = timeStamp.substring(0, 19);
            }
            LocalDate date;
            try {
                date = LocalDate.parse(dateStr, DateTimeFormatter.BASIC_ISO_DATE);
                detail.setTransDate(date);

                // Any parse failure for the booking date or the timestamp is rethrown as a service
                // exception.
                LocalDateTime time = LocalDateTime.parse(timeStamp, DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss"));
                // Only the HHmmss part is kept so it can be appended to the yyyyMMdd booking date
                // and form a yyyyMMddHHmmss string.
                String _timeStr = time.toLocalTime().format(DateTimeFormatter.ofPattern("HHmmss"));

                LocalDateTime transTime = null;

                // 交易时间晚于记账日期时，交易时间取记账日期的23:59:59
                if (!StrUtil.isEmpty(summary)
                        && summary.indexOf(PropertiesConstants.getValue("AGREE_SAVE")) != -1
                        && !date.isEqual(time.toLocalDate())) {
                    // With an AGREE_SAVE summary, any calendar-day mismatch clamps the time to the
                    // booking date's 23:59:59. Otherwise only a timestamp on a later day is
                    // clamped. For example, booking day D with a time on D+1 gives D 23:59:59, and
                    // a time on D gives D plus that time.
                    transTime = LocalDateTime.parse(dateStr + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                } else if (date.isBefore(time.toLocalDate())) {
                    transTime = LocalDateTime.parse(dateStr + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                } else {
                    transTime = LocalDateTime.parse(dateStr + _timeStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                }
                detail.setTransTime(transTime);
            } catch (Exception e) {
                throw  EBExceiptionUtil.serviceException(e);
            }

            // UpDtranf为3的当日明细，借贷金额互换
            String upDtranf = rd.getChildTextTrim("UpDtranf");
            // This overrides the amounts set from Drcrf. It only applies when the booking date
            // equals the system's current date, so the same row parsed on a later day is not
            // swapped.
            if ("3".equalsIgnoreCase(upDtranf) && LocalDate.now().isEqual(date)) {
                detail.setDebitAmount(creditAmount == null ? ParserUtils.ZERO : creditAmount);
                detail.setCreditAmount(debitAmount == null ? ParserUtils.ZERO : debitAmount);
            }

            String busTypNo = rd.getChildTextTrim("BusTypNo");

            String tInfoNew = rd.getChildTextTrim("TInfoNew");
            DetailSysFiled.set(detail, "TInfoNew", tInfoNew);
            // Stays empty unless TInfoNew has a third field.
            String user = "";
            if (!StrUtil.isEmpty(tInfoNew)) {
                // Takes the third '|'-separated field when TInfoNew has at least three fields.
                String[] tInfoFields = tInfoNew.split("\\|", -1);
                if (tInfoFields.length > 2) {
                    user = tInfoFields[2];
                }
            }
            String receiptInfo = rd.getChildTextTrim("ReceiptInfo");

            // The derived type is overridden when the whole summary equals a configured text,
            // ignoring case. CASH_UP or MEMBER_COLLECTION gives autotransup, and MEMBER_PAY gives
            // autotransdown.
            String transType = ICBC_CMP_DetailUtils.getTransType(busTypNo, user, receiptInfo);
            if (PropertiesConstants.getValue("CASH_UP").equalsIgnoreCase(summary) || PropertiesConstants.getValue("MEMBER_COLLECTION").equalsIgnoreCase(summary)) {
                detail.setTransType("autotransup");
            } else if (PropertiesConstants.getValue("MEMBER_PAY").equalsIgnoreCase(summary)) {
                detail.setTransType("autotransdown");
            } else {
                detail.setTransType(transType);
            }

            String VouhNo = rd.getChildText("VouhNo");
            detail.setVouhNo(VouhNo);

            // OnlySequence
            String detailNo = JDomUtils.getChildText(rd, "OnlySequence");
            // Time is read again because timeStamp was rewritten above; the business reference
            // uses the bank's raw value.
            String timeStamp1 = rd.getChildTextTrim("Time");

            //业务参考号
            if ("timeStamp".equalsIgnoreCase(BankBusinessConfig.chooseBizRefNo())) {  //时间戳
                if (StrUtil.isEmpty(timeStamp1)) {
                    timeStamp1 = "";
                }
                detail.setBizRefNo(timeStamp1);
            } else if ("onlySequence".equalsIgnoreCase(BankBusinessConfig.chooseBizRefNo())) {  //银行内部唯一序号
                if (StringUtils.isEmpty(detailNo)) {
                    detailNo = "";
                }
                detail.setBizRefNo(detailNo);
            } else if ("orderNo".equalsIgnoreCase(BankBusinessConfig.chooseBizRefNo())) {  //从回单信息中取，取不到时用时间戳
                String bizRefNo = ICBC_CMP_DetailUtils.getBizRefNo(receiptInfo);
                if (StringUtils.isEmpty(bizRefNo)) {
                    if(StringUtils.isEmpty(timeStamp1)){
                        timeStamp1 = "";
                    }
                    bizRefNo = timeStamp1;
                }
                detail.setBizRefNo(bizRefNo);
            }



            //获取json串，data字段
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(rd);
            detail.setJsonMap(jsonStr);
            //生成回单号，重复时追加序号
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, dateStr, jsonStr);
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo);
                countMap.put(receiptNo, ++count);
                receiptNo += "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }

            detail.setReceiptNo(receiptNo);
            detail.setBankDetailNo(detailNo);

            detailList.add(detail);
        }

        // An empty or absent NextTag marks the last page, which ends the loop in hisDetail.
        String nextTag = out.getChildTextTrim("NextTag");

        EBBankDetailResponse response = new EBBankDetailResponse(detailList);

        response.setLastPage(StringUtils.isEmpty(nextTag));
        // The page number is the request's plus one; hisDetail copies it back into the request for
        // the next call.
        response.setPageNum(request.getPageNum() + 1);
        response.setNextPageTag(nextTag);
        return response;
    }

    public String getDeveloper() {
        return "zhang wei";
    }

    /**
     * The same code that pack puts in the root and message head.
     */
    public String getBizCode() {
        return "QHISD";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("2015年12月4日 11:01:44 启用新版的高级明细查询接口", "SeniorDetailImpl_6", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }
}
