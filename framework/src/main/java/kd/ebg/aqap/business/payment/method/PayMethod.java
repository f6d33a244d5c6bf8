/*
 * Takes a business system's payments from request to bank and back. The payments are first given
 * defaults and checked for duplicates, then routed to pay classes, with any refusal kept as a
 * failure. The rest are grouped by pay class, package key, payer account and currency, and each
 * group is cut into packages of the class's batch size. Each package is numbered, saved, sent
 * through IPay.pay and saved again with its state. The response returns every payment of the
 * request, including the refused ones.
 */
package kd.ebg.aqap.business.payment.method;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.payment.atomic.AbstractCheckImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.Rule;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;

/**
 * Key "pay": submits the payments to the bank. The bank's router (IPretreat), when it has one,
 * names each payment's pay class; otherwise the registered IPay class whose match accepts the
 * payment takes it. Payments for the same class, package key, payer and currency go in packages
 * of the class's batch size, each with the bank batch and detail serial numbers. Every payment is
 * kept (aqap_bd_paymentinfo) with its pay and query class before it is sent, and again with the
 * state the bank's answer gave it, so that queryPay finds it.
 */
public class PayMethod extends EBServiceMethod<PayRequest, PayResponse> {

    /**
     * Resource group the localized error messages are loaded from.
     */
    private static final String RES = "ebg-aqap-framework";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PayMethod.class);

    /**
     * Replaces each payment's currency with the ISO code the mapping repository gives for it. A
     * missing body or payment list leaves nothing to map.
     */
    @Override
    public void mappingCurrency(PayRequest request) {
        if (request.getBody() == null || request.getBody().getPaymentInfos() == null) {
            return;
        }
        for (PaymentInfo info : request.getBody().getPaymentInfos()) {
            info.setCurrency(MappingCurrencyRepository.getInstance().getISOMappingCurrency(info.getCurrency()));
        }
    }

    @Override
    public PayResponse executeClientRequest(PayRequest request, EBContext context) {
        PayRequest.Body body = request.getBody();
        // An empty list is refused as well as a missing one, so later steps can take at least one
        // payment for granted.
        if (body == null || body.getPaymentInfos() == null || body.getPaymentInfos().isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请求中没有付款。", "PayMethod_0", RES));
        }
        BankVersion bank = BankServices.bank(context);
        List<PaymentInfo> infos = body.getPaymentInfos();
        // Runs before routing because the router may read the defaulted fields, and so that a
        // duplicate stops the whole request before anything is saved or sent.
        prepare(request, infos, context);
        // Refused payments are left out of this list but stay in infos. They are therefore not
        // sent, yet they are still returned.
        List<PaymentInfo> routed = route(bank, infos);
        // Linked maps keep the order in which keys were first seen, so packages go out in the
        // order of the payments.
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>(4);
        Map<String, IPay> services = new LinkedHashMap<>(4);
        for (PaymentInfo info : routed) {
            IPay service = BankServices.newInstance(info.getImplClassName(), IPay.class);
            // A query class is filled in only when none is set, and it is saved with the payment
            // so queryPay knows which class to ask.
            if (isBlank(info.getQueryImplClassName()) && service.defaultQueryClass() != null) {
                info.setQueryImplClassName(service.defaultQueryClass().getName());
            }
            // For example, a pay class X, no package key, account 6222 and CNY give the key
            // "X|null|6222|CNY". Payments share a package only if all four parts match.
            String key = info.getImplClassName() + "|" + info.getPackageKey() + "|" + info.getAccNo() + "|" + info.getCurrency();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(info);
            // Only the instance made for the first payment of a key is kept; the ones made for
            // later payments are discarded.
            services.putIfAbsent(key, service);
        }
        for (Map.Entry<String, List<PaymentInfo>> group : groups.entrySet()) {
            IPay service = services.get(group.getKey());
            for (List<PaymentInfo> pack : split(group.getValue(), service.getBatchSize())) {
                submit(bank, service, pack, request, context);
            }
        }
        PayResponse response = new PayResponse();
        // infos, not routed, so routing failures come back with their FAIL state.
        response.getBody().setPaymentInfos(infos);
        return response;
    }

    /**
     * Fills in the fields the caller may leave empty, and stamps each payment with the customer,
     * login and bank version of the context.
     */
    private void prepare(PayRequest request, List<PaymentInfo> infos, EBContext context) {
        String batchSeqId = request.getBody().getBatchSeqId();
        for (PaymentInfo info : infos) {
            if (isBlank(info.getBatchSeqId())) {
                // Falls back to the request's batch number, and then to the context's business
                // serial number.
                info.setBatchSeqId(batchSeqId == null ? context.getBizSeqID() : batchSeqId);
            }
            // The count of the business system's batch, which a router may read before packing.
            if (info.getTotalCount() == null) {
                // infos.size() counts every payment of the request, refused ones included. submit
                // later overwrites it with the package size, so three payments split 2 + 1 end up
                // with 2 and 1.
                info.setTotalCount(infos.size());
            }
            if (isBlank(info.getDetailSeqId())) {
                info.setDetailSeqId(Sequence.gen18Sequence());
            }
            // Looks up each payment by batch and detail serial number. A payment already kept
            // throws, and nothing in the request is saved.
            if (!PaymentInfoRepository.find(context.getCustomID(), info.getBatchSeqId(),
                    java.util.Collections.singletonList(info.getDetailSeqId())).isEmpty()) {
                throw new EBDuplicateException(String.format(ResManager.loadKDString("付款%1$s/%2$s已提交过。", "PayMethod_1", RES),
                        info.getBatchSeqId(), info.getDetailSeqId()));
            }
            info.setId(null);
            info.setCustomId(context.getCustomID());
            info.setBankLoginId(context.getBankLoginID());
            info.setBankVersionID(context.getBankVersionID());
            if (isBlank(info.getBizType())) {
                // With no header the type is "pay". With a header, its bizType is copied even when
                // it is null.
                info.setBizType(request.getHeader() == null ? "pay" : request.getHeader().getBizType());
            }
            if (isBlank(info.getSubBizType()) && request.getHeader() != null) {
                info.setSubBizType(request.getHeader().getSubBizType());
            }
            // The name is taken together with the number, so a payment without an account number
            // gets the context account's name as well.
            if (isBlank(info.getAccNo()) && context.getBankAcnt() != null) {
                info.setAccNo(context.getBankAcnt().getAccNo());
                info.setAccName(context.getBankAcnt().getAccName());
            }
            if (isBlank(info.getAccCountry()) && context.getBankAcnt() != null) {
                info.setAccCountry(context.getBankAcnt().getCountry());
            }
            if (isBlank(info.getCurrency()) && request.getHeader() != null) {
                info.setCurrency(request.getHeader().getCurrency());
            }
            info.setInsertTime(LocalDateTime.now());
            info.setRequestTime(LocalDateTime.now());
            // Cleared so that submit can tell whether the pay class set a state itself.
            info.setStatus(null);
        }
    }

    /**
     * Gives each payment its pay class; a payment the router refuses fails at once and is kept.
     */
    private List<PaymentInfo> route(BankVersion bank, List<PaymentInfo> infos) {
        List<PaymentInfo> routed = new ArrayList<>(infos.size());
        // Routers are consulted only when the bank registers at least one IPretreat class.
        boolean hasRouter = !BankServices.classes(bank, IPretreat.class).isEmpty();
        List<AbstractCheckImpl> checks = BankServices.instances(bank, AbstractCheckImpl.class);
        for (PaymentInfo info : infos) {
            try {
                if (hasRouter) {
                    // The router may set the payment's implClassName, which the blank check below
                    // then keeps.
                    BankServices.pick(bank, IPretreat.class, info).appendData(info);
                }
                if (isBlank(info.getImplClassName())) {
                    info.setImplClassName(BankServices.pick(bank, IPay.class, info).getClass().getName());
                }
                check(checks, info);
                routed.add(info);
            } catch (RuntimeException e) {
                logger.error("付款路由失败", e);
                String msg = e.getMessage();
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, msg, "", msg);
                info.setErrorMsg(msg);
                PaymentInfoRepository.save(java.util.Collections.singletonList(info));
            }
        }
        return routed;
    }

    /**
     * Holds the payment to the bank's rules; a broken rule refuses it with the rules' messages.
     */
    private static void check(List<AbstractCheckImpl> checks, PaymentInfo info) {
        // Collects the messages of every failed rule from all checks. A check returning null is
        // skipped.
        List<String> broken = new ArrayList<>(2);
        for (AbstractCheckImpl check : checks) {
            List<Rule> rules = check.rule(info);
            if (rules != null) {
                for (Rule rule : rules) {
                    if (!rule.isPass()) {
                        broken.add(rule.getMessage());
                    }
                }
            }
        }
        if (!broken.isEmpty()) {
            // The messages are joined with spaces, so broken rules "A" and "B" give "A B".
            throw EBExceiptionUtil.payFailException(String.join(" ", broken));
        }
    }

    private void submit(BankVersion bank, IPay service, List<PaymentInfo> pack, PayRequest request, EBContext context) {
        // One bank batch number for the whole package; a number a payment already has is kept.
        String bankBatchSeqId = batchSeqId(bank);
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : pack) {
            // A payment without an amount counts as zero, so 100, null and 50 make 150.
            total = total.add(info.getAmount() == null ? BigDecimal.ZERO : info.getAmount());
        }
        int serial = 0;
        for (PaymentInfo info : pack) {
            // 1-based position in the package, used as the bank serial number when none is set.
            serial++;
            if (isBlank(info.getBankBatchSeqID())) {
                info.setBankBatchSeqID(bankBatchSeqId);
            }
            if (isBlank(info.getPackageId())) {
                info.setPackageId(info.getBankBatchSeqID());
            }
            if (isBlank(info.getBankSerialNo())) {
                info.setBankSerialNo(String.valueOf(serial));
            }
            if (isBlank(info.getBankDetailSeqID())) {
                info.setBankDetailSeqId(detailSeqId(bank));
            }
            // The request-wide count from prepare is replaced by this package's count and sum.
            info.setTotalCount(pack.size());
            info.setTotalAmount(total);
            info.setLastSubmitTime(LocalDateTime.now());
            info.setLastSubmitRequestReq(context.getRequestSeqID());
        }
        // Saved before sending, so a payment whose answer is lost is still on record with its
        // query class for queryPay.
        PaymentInfoRepository.save(pack);
        BankPayRequest bankRequest = new BankPayRequest(pack);
        // The header takes the first payment's currency; the group key guarantees the whole
        // package shares it.
        bankRequest.setHeader(BankServices.bankHeader(request.getHeader(), context.getBankAcnt(), pack.get(0).getCurrency()));
        // Clears the process flag and after-send failure, so a previous package's call cannot
        // colour this one's state.
        PaymentStates.resetCall(context);
        try {
            service.pay(bankRequest);
            for (PaymentInfo info : pack) {
                // A payment the pay class left without a state becomes UNKNOWN if a failure was
                // noted after sending, and SUBMITED otherwise.
                if (info.getStatus() == null) {
                    if (context.getThrowableAfterSend() != null) {
                        String msg = context.getThrowableAfterSend().getMessage();
                        EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, msg, "", msg);
                    } else {
                        EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", "", "");
                    }
                }
                // UNKNOWN and SUBMITED payments both get a submit time; only FAIL does not.
                if (info.getStatus() != PaymentState.FAIL.getId()) {
                    info.setSubmitSuccessTime(LocalDateTime.now());
                }
            }
        } catch (Throwable t) {
            logger.error("付款提交失败", t);
            // Overwrites any state the pay class set. It becomes FAIL or UNKNOWN, depending on the
            // error code and on how far the call got.
            PaymentStates.failed(pack, t, context);
        }
        // Second save, recording the state the call produced.
        PaymentInfoRepository.save(pack);
    }

    /**
     * Uses the first of the bank's batch serial creators, or a generated sequence when the bank
     * has none. detailSeqId below does the same for detail numbers.
     */
    private static String batchSeqId(BankVersion bank) {
        List<IBankBatchSeqIDCreator> creators = BankServices.instancesOf(bank.getBatchSeqIDClasses());
        return creators.isEmpty() ? Sequence.gen18Sequence() : creators.get(0).getBankBatchSeqID();
    }

    private static String detailSeqId(BankVersion bank) {
        List<IBankDetailSeqIDCreator> creators = BankServices.instancesOf(bank.getDetailSeqIDClasses());
        return creators.isEmpty() ? Sequence.gen18Sequence() : creators.get(0).getBankDetailSeqID();
    }

    static <T> List<List<T>> split(List<T> items, int size) {
        return kd.ebg.aqap.business.common.BusinessMethods.split(items, size);
    }

    /**
     * Whitespace-only text counts as blank.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
