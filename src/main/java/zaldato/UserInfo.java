/*
 * Plain holder of ten public String fields, each starting as an empty string rather than null,
 * with only a no-argument constructor.
 */
package zaldato;

public class UserInfo {

        public UserInfo() {
        }

        public String firstname = "";
        public String lastname = "";
        public String jensiat = "";
        public String mobile = "";
        public String pelak = "";
        public String khedmat = "";
        public String shomareshasi = "";
        public String shomaremotor = "";
        public String registerid = "";
        public String moshtarakid = "";
    }
