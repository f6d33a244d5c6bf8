package kd.ebg.aqap.banks.boc.net.service.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * One sign-on session per bank login: searchLock gives the current bank login's LoginAccess and
 * counts one more user of it, which the caller gives back with unavailableRelease.
 */
public class LoginAccessManager {

    private static final Map<String, LoginAccess> ACCESSES = new ConcurrentHashMap<>();

    public static LoginAccess searchLock() {
        String bankLoginId = RequestContextUtils.getRequestContext().getBankLoginID();
        LoginAccess access = ACCESSES.computeIfAbsent(bankLoginId, LoginAccess::new);
        access.acquire();
        return access;
    }
}
