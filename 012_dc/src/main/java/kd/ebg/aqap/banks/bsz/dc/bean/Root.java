package kd.ebg.aqap.banks.bsz.dc.bean;

/**
 * A message of the bank's open API as the services see it: a header and a body. Requests are
 * flattened into one map (Packer); answers come back as {"header":{...},"body":{...}}.
 */
public class Root<H, B> {

    private H header;
    private B body;

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public B getBody() {
        return body;
    }

    public void setBody(B body) {
        this.body = body;
    }
}
