/*
 * Fetches an account's transaction details over a host-to-host XML channel, for both current and
 * historical queries. Both public entry points go through processDetail, which calls process and
 * copies out the returned records. pack and parse are the overrides that build the outgoing XML
 * request and turn the XML reply into DetailInfo records. Historical queries are limited to a span
 * of 60 days. parse accepts a reply only if both its header and body status report BIZ_SUCCESS and
 * every entry carries the requested account number.
 */
package kd.ebg.aqap.banks.bnpp.h2h.services.detail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HPacker;
import kd.ebg.aqap.banks.bnpp.h2h.util.TH2HParser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final Logger logger = LoggerFactory.getLogger(DetailImpl.class);


    @Override
    public EBBankDetailResponse detail(BankDetailRequest request)  {
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);

    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request)  {
        // until with ChronoUnit.DAYS counts whole days between the two dates. Jan 1 to Mar 2 of a
        // non-leap year is 60 days and passes, while Jan 1 to Mar 3 is 61 days and throws before
        // any request is sent.
        int differDays = (int) request.getStartDate().until(request.getEndDate(), ChronoUnit.DAYS);
        if (differDays > 60) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询起始日期区间不能大于60天", "DetailImpl_0", "ebg-aqap-banks-bnpp-h2h"));
        }
        List<DetailInfo> detailInfos = processDetail(request);
        return new EBBankDetailResponse(detailInfos);
    }

    private List<DetailInfo> processDetail(BankDetailRequest request) {
        // The list starts empty, so a null response or null details yields an empty list, never
        // null.
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        EBBankDetailResponse response = this.process(request);
        if (Objects.nonNull(response) && Objects.nonNull(response.getDetails())) {
            detailInfos.addAll(response.getDetails());
        }
        return detailInfos;
    }

    @Override
    public String pack(BankDetailRequest request)  {
        // The message has a simulator root with a DETAIL head from TH2HPacker, and a body/reqPara
        // holding a single query, which is why reqCount is the literal "1" and there is one list
        // element.
        Element simulator = JDomUtils.createRoot("simulator");
        Element head = TH2HPacker.createHead("DETAIL");
        JDomUtils.addChild(simulator, head);
        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "reqCount", "1");
        Element list = JDomUtils.addChild(reqPara, "list");
        JDomUtils.addChild(list,"acntNo",request.getAcnt().getAccNo());
        // Both dates are written as eight digits, year then month then day.
        JDomUtils.addChild(list,"beginDate",request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(list,"endDate",request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // acntType is sent empty. txType is the fixed literal "all", and the currency comes from
        // the request's bank currency rather than the account.
        JDomUtils.addChild(list,"acntType","");
        JDomUtils.addChild(list,"currency",request.getBankCurrency());
        JDomUtils.addChild(list,"txType","all");
        JDomUtils.addChild(list,"acntCountry",request.getAcnt().getCountry());

        // The request is serialized with the request context charset, the same charset parse uses
        // to read the reply.
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr)
             {
        EBBankDetailResponse detailResponse = new EBBankDetailResponse();
        List<DetailInfo> detailList = new ArrayList<>(16);
        BankAcnt acnt = request.getAcnt();

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse rsp = TH2HParser.parseHeader(root);
        // There are two levels of status. This checks the header code, and the body's
        // rspPara/status code is checked below, and either failing throws with its code and
        // message.
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 ,%1$s %2$s", "DetailImpl_1",
                    "ebg-aqap-banks-bnpp-h2h"),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body,"rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara,"status");


        // The NotNull variant takes a localized label for the field it requires. The message is
        // read with the plain variant because it is optional.
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code",ResManager.loadKDString("业务状态码",  "DetailImpl_2", "ebg-aqap-banks-bnpp-h2h"));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"BIZ_SUCCESS".equals(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败 ,%1$s %2$s", "DetailImpl_1",
                    "ebg-aqap-banks-bnpp-h2h"),
                    ReturnCode, ReturnMsg));
        }

        // getChildren returns a raw List here, so each entry is cast to Element in the loop.
        List lists = rspPara.getChildren("list");

        // A reply with no list entries is not an error and yields an empty details list.
        if (lists != null && lists.size() >= 1) {
            for (int i=0; i< lists.size(); i++) {
                Element list = (Element)lists.get(i);

                String acntNo = JDomUtils.getChildTextTrimNotNull(list, "acntNo",ResManager.loadKDString("付款账号",  "DetailImpl_3", "ebg-aqap-banks-bnpp-h2h"));
                // An entry for any other account aborts the whole parse, and entries already built
                // are discarded with it.
                if (!acnt.getAccNo().equals(acntNo)) {
                    String msg = String.format(ResManager.loadKDString("交易明细查询，返回账号[%1$s]和请求账号[%2$s]不一致。", "DetailImpl_4", "ebg-aqap-banks-bnpp-h2h"), acntNo, acnt.getAccNo());
                    throw EBExceiptionUtil.serviceException(msg);
                }
                String txDate = JDomUtils.getChildTextTrimNotNull(list, "txDate",ResManager.loadKDString("交易日期",  "DetailImpl_7", "ebg-aqap-banks-bnpp-h2h"));
                String txTime = JDomUtils.getChildTextTrimNotNull(list, "txTime",ResManager.loadKDString("交易时间",  "DetailImpl_8", "ebg-aqap-banks-bnpp-h2h"));
                DetailInfo detail = new DetailInfo();
                detail.setAccNo(acnt.getAccNo());
                detail.setAccName(acnt.getAccName());
                detail.setBankName(acnt.getBankName());
                // The eight-digit date and six-digit time are joined into one 14-digit string, for
                // example 20240105 plus 134501. Any other length or format makes
                // LocalDateTime.parse throw.
                detail.setTransTime(LocalDateTime.parse(txDate+txTime, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

                String cdFlag = JDomUtils.getChildTextTrimNotNull(list, "cdFlag",ResManager.loadKDString("借贷标识",  "DetailImpl_9", "ebg-aqap-banks-bnpp-h2h"));
                String Amount = JDomUtils.getChildTextTrimNotNull(list, "txAmt",ResManager.loadKDString("交易金额",  "DetailImpl_10", "ebg-aqap-banks-bnpp-h2h"));
                // The flag is compared case-sensitively. Exactly one side gets the amount and the
                // other gets zero, so a CREDIT of 100.50 gives credit 100.50 and debit 0.
                if ("CREDIT".equals(cdFlag)) {
                    detail.setCreditAmount(new BigDecimal(Amount));
                    detail.setDebitAmount(BigDecimalHelper.ZERO);
                } else if ("DEBIT".equals(cdFlag)) {
                    detail.setCreditAmount(BigDecimalHelper.ZERO);
                    detail.setDebitAmount(new BigDecimal(Amount));
                } else {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易明细返回未知的'借贷标志': %1$s,无法确定该笔交易的借贷类型。", "DetailImpl_15", "ebg-aqap-banks-bnpp-h2h"), cdFlag));
                }

                // The currency is taken from each entry, not from the request.
                String txCurrency = JDomUtils.getChildTextTrimNotNull(list, "currency",ResManager.loadKDString("币种",  "DetailImpl_13", "ebg-aqap-banks-bnpp-h2h"));
                detail.setCurrency(txCurrency);
                // Balance is optional and stays unset when empty. A non-numeric value makes the
                // BigDecimal constructor throw NumberFormatException.
                String balance = JDomUtils.getChildTextTrim(list, "balance");
                if (!StringUtils.isEmpty(balance)) {
                    detail.setBalance(new BigDecimal(balance));// 交易余额
                }
                String oppAcntNo = JDomUtils.getChildTextTrim(list,"oppAcntNo");
                String oppAcntName = JDomUtils.getChildTextTrim(list,"oppAcntName");
                String oppBankName = JDomUtils.getChildTextTrim(list,"oppBankName");
                detail.setOppAccNo(oppAcntNo);
                detail.setOppAccName(oppAcntName);
                detail.setOppBankName(oppBankName);
                String explanination = JDomUtils.getChildTextTrim(list, "explanation");
                detail.setExplanation(explanination);

                // The whole list element, including fields not mapped above, is handed to
                // MatchRule, and the resulting JSON string is stored on the record.
                String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(list);

                detail.setJsonMap(jsonStr);
                detailList.add(detail);
            }
            detailResponse.setDetails(detailList);
            return detailResponse;
        } else {
            detailResponse.setDetails(new ArrayList<>());
            return detailResponse;
        }
    }

    @Override
    public String getDeveloper() {
        // Both the developer and the biz code are reported as empty strings.
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_5", "ebg-aqap-banks-bnpp-h2h");
    }

    @Override
    public EBBankDetailResponse process(BankDetailRequest request) {
        // Any exception from the inherited processing, including the localized service exceptions
        // above, is rewrapped as a service exception with the message "detail query error". The
        // original is kept as the cause.
        try {
            return super.process(request);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("detail query error", e);
        }
    }


}
