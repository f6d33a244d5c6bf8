/*
 * Maps a payment's purpose to the bank's five-digit use code. busType is filled once at class
 * load, keyed by localized labels, so a lookup only hits when useCn equals the label text in the
 * current language. convert2HXBUseCn accepts only useCode "-1". For payments whose impl class is
 * IndividualPayImpl, it translates useCn and falls back to "09001". Other payments get useCn back
 * unchanged, with an info log. Any other useCode throws a service exception.
 */
package kd.ebg.aqap.banks.hxb.dc.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用途与华夏银行规定的对应关系
 *
 */
public class HXBUseConvertor {
    private static final Logger log = LoggerFactory.getLogger(HXBUseConvertor.class);
    public static Map<String, String> busStyle = new HashMap<>(16);
    public static Map<String, String> busType = new HashMap<>(16);

    static {
        busType.put(ResManager.loadKDString("\u6c34\u7535\u8d39","HXBUseConvertor_0","ebg-aqap-banks-hxb-dc",new Object[]{}), "00100");
        busType.put(ResManager.loadKDString("\u5de5\u8d44","HXBUseConvertor_1", "ebg-aqap-banks-hxb-dc",new Object[]{}), "01200");
        busType.put(ResManager.loadKDString("\u5176\u4ed6","HXBUseConvertor_2","ebg-aqap-banks-hxb-dc",new Object[]{}), "09001");
    }

    public static String convert2HXBUseCn(PaymentInfo paymentInfo){
        String useCode=paymentInfo.getUseCode();
        String useCn=paymentInfo.getUseCn();
        // A null useCode fails this test and reaches the throwing branch.
        if("-1".equalsIgnoreCase(useCode)){
            if(isIndividualImpl(paymentInfo)){
                // A label that is not in the map, including a null useCn, gives null from get. The
                // method then falls back to "09001", the same code stored for the third entry.
                String hxbUseCn= busType.get(useCn);
                if(!StringUtils.isEmpty(hxbUseCn)){
                    return hxbUseCn;
                }else{
                    return "09001";
                }
            }else{
                log.info("\u5f00\u53d1\u9519\u8bef\uff0c\u4e0d\u662f\u4f01\u4e1a\u8d22\u52a1\u5ba4\u6307\u4ee4\u6c47\u603b\u63d0\u4ea4\uff0c\u4e0d\u9700\u8981\u8f6c\u6362\u4e3a\u4f01\u4e1a\u8d22\u52a1\u5ba4\u6307\u4ee4\u7684\u4ed8\u6b3e\u7528\u9014");
                return paymentInfo.getUseCn();
            }
        }else{
            throw EBExceiptionUtil.serviceException
                    (String.format(ResManager.loadKDString("\u5c1a\u672a\u5b9e\u73b0\u4ed8\u6b3e\u7528\u9014\u7edf\u4e00\u7f16\u53f7%s\u3002","HXBUseConvertor_4","ebg-aqap-banks-hxb-dc",new Object[]{}),
                            paymentInfo.getUseCode()));
        }
    }

    public static boolean isIndividualImpl(PaymentInfo paymentInfo){
        // The full class name is compared ignoring case; a null impl class name gives false.
        if(IndividualPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName())){
            return true;
        }else{
            return false;
        }
    }
}
