package kd.ebg.aqap.business.detail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;

/**
 * Base of the detail services. doBiz packs, sends, reads and parses; a service that answers page
 * by page (isSupportPage) is asked again, its pack reading getCurrentPage, until its parse says
 * setLastPage(true). The pages' transactions come back together.
 */
public abstract class AbstractDetailImpl extends AbstractImpl
        implements IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    /**
     * A bank that never says its last page stops here.
     */
    private static final int MAX_PAGES = 10000;

    public abstract String pack(BankDetailRequest request);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String response);

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        if (!isSupportPage()) {
            return process(request);
        }
        List<DetailInfo> details = new ArrayList<>(16);
        EBBankDetailResponse page;
        int pages = 0;
        do {
            setLastPage(false);
            page = process(request);
            if (page != null && page.getDetails() != null) {
                details.addAll(page.getDetails());
            }
            pages++;
        } while (!isLastPage() && pages < MAX_PAGES);
        EBBankDetailResponse response = new EBBankDetailResponse(details);
        response.setLastPage(true);
        return response;
    }

    /**
     * One exchange with the bank (one page): pack, send, read, parse.
     */
    public EBBankDetailResponse process(BankDetailRequest request) {
        try {
            setProcessFlag(PROCESS_PACK);
            String message = pack(request);
            String response = sendAndReceive(message);
            setProcessFlag(PROCESS_PARSE);
            return parse(request, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Reads the bank's answer; by default parse.
     */
    public EBBankDetailResponse parseInfo(String response, BankDetailRequest request) {
        return parse(request, response);
    }

    public EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }

    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return doBiz(request);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        return true;
    }

    /**
     * Whether the bank answers page by page.
     */
    public boolean isSupportPage() {
        return false;
    }

    /**
     * Whether the bank lists today's transactions newest first.
     */
    public boolean isTodayDetailReverse() {
        return false;
    }
}
