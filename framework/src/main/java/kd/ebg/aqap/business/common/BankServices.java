package kd.ebg.aqap.business.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;

import org.springframework.beans.BeanUtils;

/**
 * How a business method finds the bank's service class: the registration of the context's bank
 * version, the registered classes of a business interface, and among them the one whose match
 * accepts the item. When none accepts it, a class that keeps the framework's match (refusing
 * nothing) is taken; a refused item reaches no other class (see choose).
 */
public final class BankServices {

    private static final String RES = "ebg-aqap-framework";

    private BankServices() {
    }

    /**
     * The registration of the context's bank version.
     */
    public static BankVersion bank(EBContext context) {
        String bankVersionId = context == null ? null : context.getBankVersionID();
        BankVersion bank = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        if (bank == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行版本%s未注册。",
                    "BankServices_0", RES), bankVersionId));
        }
        return bank;
    }

    /**
     * The bank's registered classes that implement the interface, in registration order.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<Class<? extends T>> classes(BankVersion bank, Class<T> type) {
        List<Class<? extends T>> result = new ArrayList<>(4);
        for (Class<?> clazz : bank.getBizImplClasses()) {
            if (type.isAssignableFrom(clazz) && !java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
                result.add((Class<? extends T>) clazz);
            }
        }
        return result;
    }

    public static <T> List<T> instances(BankVersion bank, Class<T> type) {
        List<T> result = new ArrayList<>(4);
        for (Class<? extends T> clazz : classes(bank, type)) {
            result.add(newInstance(clazz));
        }
        return result;
    }

    /**
     * An instance of each listed class.
     */
    public static <T> List<T> instancesOf(List<Class<? extends T>> classes) {
        List<T> result = new ArrayList<>(classes == null ? 0 : classes.size());
        if (classes != null) {
            for (Class<? extends T> clazz : classes) {
                result.add(newInstance(clazz));
            }
        }
        return result;
    }

    public static <T> T newInstance(Class<? extends T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法创建服务类%s。",
                    "BankServices_1", RES), clazz.getName()), e);
        }
    }

    /**
     * An instance of the named class, which must implement the type.
     */
    public static <T> T newInstance(String className, Class<T> type) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> clazz = Class.forName(className, true, loader == null ? BankServices.class.getClassLoader() : loader);
            if (!type.isAssignableFrom(clazz)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("服务类%1$s不是%2$s。",
                        "BankServices_2", RES), className, type.getSimpleName()));
            }
            return type.cast(newInstance(clazz));
        } catch (ClassNotFoundException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("找不到服务类%s。",
                    "BankServices_3", RES), className), e);
        }
    }

    /**
     * The service of the interface that serves the item.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends IBankService> T pick(BankVersion bank, Class<T> type, Object item) {
        T service = choose(instances(bank, type), item, type == IPretreat.class);
        if (service == null) {
            throw notImplemented(bank, type);
        }
        return service;
    }

    /**
     * The first candidate whose match accepts the item, else one that keeps the framework's match.
     * When none does, a router (pretreatment) or the only candidate for a request that is not a
     * payment is taken; otherwise null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T choose(List<T> candidates, Object item, boolean router) {
        for (T candidate : candidates) {
            if (((IBankService) candidate).match(item)) {
                return candidate;
            }
        }
        for (T candidate : candidates) {
            if (!overridesMatch(candidate.getClass())) {
                return candidate;
            }
        }
        boolean taken = router || candidates.size() == 1 && !(item instanceof PaymentInfo);
        return taken && !candidates.isEmpty() ? candidates.get(0) : null;
    }

    public static EBServiceException notImplemented(BankVersion bank, Class<?> type) {
        return EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行版本%1$s未实现%2$s。",
                "BankServices_4", RES), bank.getBankVersionID(), type.getSimpleName()));
    }

    private static boolean overridesMatch(Class<?> clazz) {
        for (Method method : clazz.getMethods()) {
            if ("match".equals(method.getName()) && method.getParameterCount() == 1 && !method.isBridge()) {
                String owner = method.getDeclaringClass().getName();
                if (!owner.startsWith("kd.ebg.aqap.business.") && !owner.startsWith("kd.ebg.egf.common.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A bank header: the request's header, the account asked about and the currency.
     */
    public static BankHeader bankHeader(EBHeader header, BankAcnt acnt, String currency) {
        BankHeader bankHeader = new BankHeader();
        if (header != null) {
            BeanUtils.copyProperties(header, bankHeader);
        }
        bankHeader.setAcnt(acnt);
        if (currency != null) {
            bankHeader.setCurrency(currency);
        }
        EBContext context = EBContext.getContext();
        bankHeader.setBankCurrency(BankCurrencyRepository.toBank(context == null ? null : context.getBankVersionID(),
                bankHeader.getCurrency()));
        return bankHeader;
    }
}
