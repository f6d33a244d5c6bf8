/*
 * Reads an account's transactions for a date range from the bank and turns them into DetailInfo
 * records. hisDetail loops over pages: query sends one request with the current continuation tag,
 * and parseDetails converts that page's rows. Each row's direction flag picks whether the fen
 * amount becomes a debit or a credit, and debits whose refNo carries the KD_ mark are linked to
 * the gateway's own payments. A failure on any page throws, and rows already gathered from earlier
 * pages are lost.
 */
package kd.ebg.aqap.banks.icbc.opa.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountQhisdRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountQhisdResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 查询账户交易明细（当日与历史统一使用历史明细接口QHISD，按NextTag续传）
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);
    /**
     * Joined to GetStore.getBaseUrl() with no separator added.
     */
    private static final String URI = "mybank/enterprise/account/qhisd/V1";
    /** Mark the payment packers put before a payment's id in refNo (BizNoUtil.prefix_cont). */
    private static final String KD_REF_PREFIX = "KD_";

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QHISD";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户交易明细", "DetailImpl_0", "ebg-aqap-banks-icbc-opa");
    }

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        // A current-day request follows the same paged path; only the request's start and end
        // dates set the range.
        return hisDetail(request);
    }

    /**
     * Asks page after page until the bank gives no continuation tag.
     */
    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        List<DetailInfo> all = new ArrayList<>(16);
        // The first page is sent with an empty tag, and each later page sends the tag from the
        // reply before it.
        String nextTag = "";
        int pages = 0;
        do {
            // A thrown exception from query or parseDetails ends the loop and discards everything
            // in all.
            MybankEnterpriseAccountQhisdResponseV1 response = query(request, nextTag);
            all.addAll(parseDetails(request, response));
            nextTag = response.getNextTag();
            pages++;
        } while (StringUtils.isNotEmpty(nextTag) && pages < 1000);
        return new EBBankDetailResponse(all);
    }

    private MybankEnterpriseAccountQhisdResponseV1 query(BankDetailRequest request, String nextTag) {
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterpriseAccountQhisdRequestV1.MybankEnterpriseAccountQhisdRequestBizV1 bizContent = new MybankEnterpriseAccountQhisdRequestV1.MybankEnterpriseAccountQhisdRequestBizV1();
            bizContent.setTransCode("QHISD");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(new Date(), "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            bizContent.setAccountNo(request.getAcnt().getAccNo());
            bizContent.setCurrency(request.getBankCurrency());
            // BASIC_ISO_DATE writes yyyyMMdd with no separators. Start and end dates must be
            // non-null.
            bizContent.setBeginDate(request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            bizContent.setEndDate(request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            // The amount bounds are fixed and are not taken from the request.
            bizContent.setMinAmt("0");
            bizContent.setMaxAmt("99999999999999999");
            bizContent.setNextTag(nextTag);
            MybankEnterpriseAccountQhisdRequestV1 bankRequest = new MybankEnterpriseAccountQhisdRequestV1();
            bankRequest.setServiceUrl(GetStore.getBaseUrl() + URI);
            bankRequest.setBizContent(bizContent);
            return client.execute(bankRequest, Sequence.gen18Sequence());
        } catch (Exception e) {
            logger.error("detail error :", e);
            // When the exception has a cause, its text is appended after "||" so that both
            // messages reach the service exception.
            String causeMsg = Objects.nonNull(e.getCause()) ? "||" + e.getCause().toString() : "";
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细失败 %s。", "DetailImpl_1", "ebg-aqap-banks-icbc-opa"),
                    e.getMessage() + causeMsg), e);
        }
    }

    private List<DetailInfo> parseDetails(BankDetailRequest request, MybankEnterpriseAccountQhisdResponseV1 response) {
        List<DetailInfo> details = new ArrayList<>(16);
        // A non-success page throws, which aborts the whole paging loop in hisDetail.
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询明细失败 返回码：%1$s，返回码描述：%2$s。",
                    "DetailImpl_2", "ebg-aqap-banks-icbc-opa"), response.getReturnCode(), response.getReturnMsg()));
        }
        // A page with no rows returns empty. Paging still continues if the reply carries a tag.
        if (response.getRd() == null) {
            return details;
        }
        for (MybankEnterpriseAccountQhisdResponseV1.MybankEnterpriseAccountQhisdResponseRdV1 rd : response.getRd()) {
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(request.getAcnt().getAccNo());
            // If the row has no currency, the currency from the request is used.
            detail.setCurrency(StringUtils.isEmpty(rd.getCurrency()) ? request.getBankCurrency() : rd.getCurrency());
            // amounts in fen; drcrf 1 debit, 2 credit
            BigDecimal debit = cents(rd.getDebitAmount());
            // Both sides are converted before the flag is checked, but only the one the flag
            // selects is kept.
            BigDecimal credit = cents(rd.getCreditAmount());
            // Flag "1" keeps the debit amount and zeroes the credit, and "2" does the reverse. Any
            // other value, including null, throws and fails the whole query.
            if ("1".equals(rd.getDrcrf())) {
                detail.setDebitAmount(debit);
                detail.setCreditAmount(PackerUtils.ZERO);
            } else if ("2".equals(rd.getDrcrf())) {
                detail.setCreditAmount(credit);
                detail.setDebitAmount(PackerUtils.ZERO);
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("工行返回了未知的借贷标志%s。",
                        "DetailImpl_3", "ebg-aqap-banks-icbc-opa"), rd.getDrcrf()));
            }
            // A null balance becomes PackerUtils.ZERO instead of being left empty.
            detail.setBalance(cents(rd.getBalance()));
            detail.setOppAccNo(rd.getRecipAccountNo());
            detail.setOppAccName(rd.getRecipAccountName());
            detail.setOppBankName(rd.getRecipBankName());
            // Uses the postscript when present and falls back to the summary. useCN always takes
            // the summary.
            detail.setExplanation(StringUtils.isEmpty(rd.getPostscript()) ? rd.getSummary() : rd.getPostscript());
            detail.setUseCN(rd.getSummary());
            // busiDate must be yyyyMMdd. A null or malformed value throws DateTimeParseException
            // unwrapped, and that exception passes out of hisDetail.
            LocalDate date = LocalDate.parse(rd.getBusiDate(), DateTimeFormatter.BASIC_ISO_DATE);
            detail.setTransDate(date);
            // When busiTime is present it must be "yyyy-MM-dd HH:mm:ss"; when it is empty,
            // midnight of busiDate is used.
            detail.setTransTime(StringUtils.isEmpty(rd.getBusiTime()) ? date.atStartOfDay()
                    : LocalDateTime.parse(rd.getBusiTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            // the gateway's own payments carry their id behind the KD_ mark
            String ref = rd.getRefNo();
            // Only debit rows are linked. The mark is matched case-sensitively, and the rest of
            // the reference becomes the payment id, so "KD_12345" gives "12345". Credit rows
            // carrying the mark are left unlinked.
            if ("1".equals(rd.getDrcrf()) && ref != null && ref.startsWith(KD_REF_PREFIX)) {
                detail.setPayBankDetailSeqID(ref.substring(KD_REF_PREFIX.length()));
                detail.setKdFlag("KD");
            }
            // The bank's onlySequence fills the detail number, the business reference and the
            // receipt number alike.
            detail.setBankDetailNo(rd.getOnlySequence());
            detail.setBizRefNo(rd.getOnlySequence());
            detail.setReceiptNo(rd.getOnlySequence());
            details.add(detail);
        }
        return details;
    }

    /**
     * Converts a fen count to yuan with two decimals, so 123456 gives 1234.56. Dividing a long by
     * 100 always fits two decimals, so ROUND_UNNECESSARY cannot throw here, and null maps to
     * PackerUtils.ZERO.
     */
    private static BigDecimal cents(Long value) {
        return value == null ? PackerUtils.ZERO : new BigDecimal(value).divide(PackerUtils.ONE_HUNDRED, 2, BigDecimal.ROUND_UNNECESSARY);
    }

    @Override
    public String pack(BankDetailRequest request) {
        // Unused, since hisDetail calls the SDK directly.
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        return null;
    }
}
