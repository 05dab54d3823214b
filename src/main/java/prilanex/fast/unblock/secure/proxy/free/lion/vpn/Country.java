/*
 * Holds one server entry for the country list: its display fields, its connection settings and a
 * load percentage.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import java.util.ArrayList;
import java.util.List;

public class Country {

    public String id;
    public String flag;
    public String country;
    public String host;
    public String password;
    public List<Integer> ports;
    public String method;
    public String city;

    public String type;
    public String user;
    public int port;
    public String country_code;
    public int load;

    /**
     * The defaults are empty strings, an empty ports list, port 443 and load 100, so a default
     * entry falls in the adapter's above-75 band and shows the disconnect colour.
     */
    public Country() {
        this.id = "";
        this.flag = "";
        this.country = "";
        this.host = "";
        this.password = "";
        this.ports = new ArrayList<>();
        this.method = "";
        this.city = "";
        this.type = "";
        this.user = "";
        this.port = 443;
        this.country_code = "";
        this.load = 100;
    }
    /**
     * Stores the caller's ports list itself rather than a copy, so later changes to that list show
     * through; port and ports are separate values.
     */
    public Country(String id, String flag, String country, String host, String password, int port, List<Integer> ports, String method, String city, String type, String user, String country_code, int load) {
        this.id = id;
        this.flag = flag;
        this.country = country;
        this.host = host;
        this.password = password;
        this.port = port;
        this.method = method;
        this.city = city;
        this.ports = ports;

        this.type = type;
        this.user = user;
        this.country_code = country_code;
        this.load = load;
    }
}
