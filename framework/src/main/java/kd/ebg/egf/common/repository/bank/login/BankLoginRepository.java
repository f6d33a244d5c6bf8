/*
 * Reads bank login rows and maps them to BankLogin objects keyed by login id plus customer id.
 * findById fetches at most one row by id, narrowed to the customer when one is given.
 * findOverseaBankByCustomId loads every enabled login of a customer. It keeps those whose stored
 * protocol is SFTP or whose bank version's metadata collector is an SFTPMetaDataTemplate. The
 * protocol test comes first, so the bundle lookup is skipped for logins already marked SFTP.
 */
package kd.ebg.egf.common.repository.bank.login;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.model.bank.login.BankLogin;

import org.springframework.stereotype.Component;

/**
 * Bank logins (front machines, API users) from the platform entity ebg_bank_login.
 */
@Component
public class BankLoginRepository {

    public static final String ENTITY = "ebg_bank_login";

    /**
     * Must cover every column toBankLogin reads, because only these are selected.
     */
    private static final String FIELDS = "id,customid,bankversionid,name,enable,ip,port,charset,protocol,timeout";

    /**
     * The customer's bank login with this id, enabled or not; null when there is none.
     */
    public BankLogin findById(String bankLoginId, String customId) {
        // A null id returns null without running a query.
        if (bankLoginId == null) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("id", "=", bankLoginId));
        if (customId != null) {
            filters.add(new QFilter("customid", "=", customId));
        }
        // Without a customId the row is matched by id alone; queryOne gives null when nothing
        // matches.
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, FIELDS, filters.toArray(new QFilter[0]));
        return row == null ? null : toBankLogin(row);
    }

    /**
     * The customer's enabled logins of banks that exchange files with the gateway (SFTP).
     */
    public List<BankLogin> findOverseaBankByCustomId(String customId) {
        List<BankLogin> result = new ArrayList<>(4);
        // customId is used as given here, with no null check.
        QFilter[] filters = {new QFilter("customid", "=", customId), new QFilter("enable", "=", "1")};
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, FIELDS, filters)) {
            BankLogin login = toBankLogin(row);
            // Calling equalsIgnoreCase on the literal makes a null protocol false rather than
            // failing; short-circuiting runs isSftpBank only for non-SFTP protocols.
            if ("SFTP".equalsIgnoreCase(login.getProtocol()) || isSftpBank(login.getBankVersionId())) {
                result.add(login);
            }
        }
        return result;
    }

    private static boolean isSftpBank(String bankVersionId) {
        // instanceof is false for a null collector, so a version without a collector counts as
        // non-SFTP.
        BankMetaDataCollector collector = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersionId);
        return collector instanceof SFTPMetaDataTemplate;
    }

    static BankLogin toBankLogin(DynamicObject row) {
        BankLogin login = new BankLogin();
        // The key pairs id with customid, matching how findById narrows by both.
        login.setKey(new BankLogin.Key(row.getString("id"), row.getString("customid")));
        login.setBankVersionId(row.getString("bankversionid"));
        login.setName(row.getString("name"));
        login.setEnable(row.getString("enable"));
        login.setIp(row.getString("ip"));
        login.setPort(row.getString("port"));
        login.setCharset(row.getString("charset"));
        login.setProtocol(row.getString("protocol"));
        login.setTimeout(row.getString("timeout"));
        return login;
    }
}
