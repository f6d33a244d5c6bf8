/*
 * Runs current/fixed deposit transfers for the method classes. prepare fills each transfer's blank
 * kind, batch number, account and currency from the request and context. transfer then groups the
 * transfers by kind in first-seen order, resolves one bank class per kind through service, and
 * sends each group in slices through call. Before each bank call, call resets the context's
 * process flag and after-send throwable, and on failure it reads them back, so a failed slice's
 * state depends on how far the bank class got. The query method reuses prepare, request and call,
 * with submitted set and one transfer per call.
 */
package kd.ebg.aqap.business.currentandfixed.method;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.common.BusinessMethods;
import kd.ebg.aqap.business.currentandfixed.CurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * What the current/fixed methods share: the class that carries a kind of transfer (named by the
 * bank's router, or else the registered ICurAndFixed class that matches), and the call itself,
 * transfers of one kind in calls of the class's batch size; a sent transfer whose class set no
 * state is submitted (unknown when the class noted a failure after sending).
 */
final class CurAndFixedMethods {

    /**
     * Resource bundle that the localized error messages are loaded from.
     */
    private static final String RES = "ebg-aqap-framework";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedMethods.class);

    private CurAndFixedMethods() {
    }

    /**
     * Shared body of the transfer methods: forcedType, when not null, overrides every transfer's
     * kind (WithdrawFromNAccMethod passes WNB), and adjust may replace the resolved class before
     * it is used. Details follow the grouped order, so with kinds CTF, FTC, CTF in the request,
     * and each call returning its own slice, the response lists both CTF transfers and then the
     * FTC one.
     */
    static CurAndFixedResponse transfer(CurAndFixedRequest request, EBContext context, String forcedType,
                                        Function<ICurAndFixed, ICurAndFixed> adjust) {
        // Called first so that an empty request fails its pre-check before the bank version is
        // looked up; prepare checks again.
        CurAndFixedRequest.Body body = body(request);
        BankVersion bank = BankServices.bank(context);
        List<CurAndFixedInfo> infos = prepare(request, context, forcedType);
        // Insertion order keeps kinds in the order they first appear among the transfers.
        Map<String, List<CurAndFixedInfo>> kinds = new LinkedHashMap<>(2);
        for (CurAndFixedInfo info : infos) {
            kinds.computeIfAbsent(info.getSubBizType(), k -> new ArrayList<>()).add(info);
        }
        List<CurAndFixedInfo> details = new ArrayList<>(infos.size());
        for (Map.Entry<String, List<CurAndFixedInfo>> kind : kinds.entrySet()) {
            // The bank request built from the whole kind is used only to pick the class; each
            // slice gets its own request inside call.
            ICurAndFixed service = adjust.apply(service(bank, kind.getKey(), request(request, context, kind.getValue())));
            // Classes that do not extend AbstractCAFImpl get one transfer per call.
            int size = service instanceof AbstractCAFImpl ? ((AbstractCAFImpl) service).getBatchSize() : 1;
            for (List<CurAndFixedInfo> part : BusinessMethods.split(kind.getValue(), size)) {
                // submitted is false, so a failure marks the slice unknown only when the context
                // shows the bank may have received it.
                List<CurAndFixedInfo> sent = call(part, request, context, service::currentAndFixed, false);
                for (CurAndFixedInfo info : sent) {
                    // A null status can only follow a successful call whose class set none; the
                    // after-send throwable read here belongs to that same call, because call
                    // resets it.
                    if (info.getStatus() == null) {
                        Throwable t = context.getThrowableAfterSend();
                        // On submission the gateway message is empty, and on unknown it is the
                        // throwable's message; the bank's own status and message are kept as they
                        // are.
                        CAFUtil.setState(info, t == null ? CurAndFixedState.SUBMITED : CurAndFixedState.UNKNOWN,
                                t == null ? "" : t.getMessage(), info.getBankStatus(), info.getBankMsg());
                    }
                }
                details.addAll(sent);
            }
        }
        CurAndFixedResponse response = new CurAndFixedResponse();
        // The batch number is taken from the request body, not from the transfers.
        response.getBody().setBatchSeqId(body.getBatchSeqId());
        response.getBody().setDetails(details);
        return response;
    }

    /**
     * Rejects a request with no body or no transfers before any bank work is done.
     */
    static CurAndFixedRequest.Body body(CurAndFixedRequest request) {
        CurAndFixedRequest.Body body = request.getBody();
        if (body == null || body.getCafInfos() == null || body.getCafInfos().isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求中没有定活互转明细。", "CurAndFixedMethods_0", RES));
        }
        return body;
    }

    /**
     * Fills blanks in place on the request's own transfer objects and returns that same list, so
     * the request sees every change.
     */
    static List<CurAndFixedInfo> prepare(CurAndFixedRequest request, EBContext context, String forcedType) {
        CurAndFixedRequest.Body body = body(request);
        for (CurAndFixedInfo info : body.getCafInfos()) {
            // A forced kind overwrites even a kind the transfer already names.
            if (forcedType != null) {
                info.setSubBizType(forcedType);
            } else if (isBlank(info.getSubBizType()) && request.getHeader() != null) {
                info.setSubBizType(request.getHeader().getSubBizType());
            }
            if (isBlank(info.getBatchSeqId())) {
                info.setBatchSeqId(body.getBatchSeqId());
            }
            // The account number and name are copied together from the context's account, and only
            // when the number is blank.
            if (isBlank(info.getAccNo()) && context.getBankAcnt() != null) {
                info.setAccNo(context.getBankAcnt().getAccNo());
                info.setAccName(context.getBankAcnt().getAccName());
            }
            if (isBlank(info.getCurrency()) && request.getHeader() != null) {
                info.setCurrency(request.getHeader().getCurrency());
            }
        }
        return body.getCafInfos();
    }

    /**
     * The class that carries the kind of transfer.
     */
    static ICurAndFixed service(BankVersion bank, String kind, BankCurAndFixedRequest bankRequest) {
        // Without a registered router, the class is picked among the bank's ICurAndFixed classes
        // by the request; with one, the router's class name for the kind decides.
        List<ICurAndFixedPretreat> routers = BankServices.instances(bank, ICurAndFixedPretreat.class);
        if (routers.isEmpty()) {
            return BankServices.pick(bank, ICurAndFixed.class, bankRequest);
        }
        ICurAndFixedPretreat router = BankServices.pick(bank, ICurAndFixedPretreat.class, bankRequest);
        String className;
        // Any kind other than CTF, FTC, CTA and ATC, including WNB, falls to the notice withdrawal
        // class name.
        switch (CurAndFixedBizType.findCodeByName(kind)) {
            case CTF:
                className = router.getCurToFixedImplClassName();
                break;
            case FTC:
                className = router.getFixedToCurImplClassName();
                break;
            case CTA:
                className = router.getCurToNoticeImplClassName();
                break;
            case ATC:
                className = router.getNoticeToCurImplClassName();
                break;
            default:
                className = router.getWithDrawNoticeBalImplClassName();
                break;
        }
        // A blank name from the router means the bank version does not support that kind.
        if (isBlank(className)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行版本%1$s不支持%2$s。",
                    "CurAndFixedMethods_1", RES), bank.getBankVersionID(), CurAndFixedBizType.findCodeByName(kind).getCnName()));
        }
        return BankServices.newInstance(className, ICurAndFixed.class);
    }

    /**
     * The class a notice deposit's class names for cancelling the notice (getCancelNoticeClassName).
     */
    static ICurAndFixed cancelService(ICurAndFixed noticeService) {
        try {
            // getMethod finds only public methods, inherited ones included; a class lacking it, or
            // one returning a blank name, reaches the unsupported error below.
            Method method = noticeService.getClass().getMethod("getCancelNoticeClassName");
            String className = (String) method.invoke(noticeService);
            if (!isBlank(className)) {
                return BankServices.newInstance(className, ICurAndFixed.class);
            }
        } catch (NoSuchMethodException e) {
            // the notice class names no cancelling class
        } catch (ReflectiveOperationException e) {
            // Other reflection failures, such as an exception thrown inside the method, are
            // rethrown as service exceptions.
            throw EBExceiptionUtil.serviceException(e);
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该银行不支持解除通知。", "CurAndFixedMethods_2", RES));
    }

    /**
     * infos must not be empty: its first transfer supplies the header currency and, when the
     * header names no kind, the kind.
     */
    static BankCurAndFixedRequest request(CurAndFixedRequest request, EBContext context, List<CurAndFixedInfo> infos) {
        BankCurAndFixedRequest bankRequest = new BankCurAndFixedRequest(request.getBody().getBatchSeqId(), infos);
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), infos.get(0).getCurrency()));
        if (bankRequest.getHeader().getSubBizType() == null || bankRequest.getHeader().getSubBizType().isEmpty()) {
            bankRequest.getHeader().setSubBizType(infos.get(0).getSubBizType());
        }
        return bankRequest;
    }

    /**
     * One call to the bank; a failure leaves the transfers failed when the bank surely did not get
     * them, unknown when it may have (always, for a status query of submitted transfers).
     */
    static List<CurAndFixedInfo> call(List<CurAndFixedInfo> part, CurAndFixedRequest request, EBContext context,
                                      Function<BankCurAndFixedRequest, EBBankCurAndFixedResponse> bankCall, boolean submitted) {
        BankCurAndFixedRequest bankRequest = request(request, context, part);
        // Resetting these keeps values left by an earlier call on the same context from marking
        // this slice as sent.
        context.setProcessFlag(EBExceptionEnum.PROCESS_INIT.getState());
        context.setThrowableAfterSend(null);
        try {
            EBBankCurAndFixedResponse response = bankCall.apply(bankRequest);
            // A missing or empty answer returns the slice itself, whose states the caller then
            // fills.
            return response == null || response.getDetails() == null || response.getDetails().isEmpty() ? part : response.getDetails();
        } catch (Throwable t) {
            logger.error("定活互转银行调用失败", t);
            String msg = t.getMessage() == null ? t.toString() : t.getMessage();
            // For example, a failure with submitted false, the flag below connected and no
            // after-send throwable gives FAIL; any one of the three conditions gives UNKNOWN.
            boolean sent = submitted || context.getProcessFlag() >= EBExceptionEnum.PROCESS_CONNECTED.getState()
                    || context.getThrowableAfterSend() != null;
            // The error message fills both the gateway message and the bank message, and the bank
            // status is left empty.
            CAFUtil.setState(part, sent ? CurAndFixedState.UNKNOWN : CurAndFixedState.FAIL, msg, "", msg);
            return part;
        }
    }

    /**
     * A string of only whitespace counts as blank.
     */
    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
