// Stand-in for the app's backend server: the in-memory state (jobs, companies, accounts, résumés), seeded from seed.json.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Not thread-safe: the server calls it while holding its monitor. Image fields hold paths relative to the server root. */
final class Store {
    static final List<String> BASIC = List.of("name", "gender", "birthday", "phonenum", "email", "education",
            "politics_status", "marital_status", "current_area");
    static final List<String> INTENSION = List.of("expect_salary", "trade", "status", "area", "title");
    /** The résumé list sections the client edits as a whole, with the keys of one entry. */
    static final Map<String, List<String>> SECTIONS = new LinkedHashMap<>();
    static {
        SECTIONS.put("education", List.of("start_time", "end_time", "school", "degree", "major", "classroom"));
        SECTIONS.put("school_job", List.of("job_info", "start_time", "end_time", "job_name", "school_name"));
        SECTIONS.put("school_rewards", List.of("rewards_name", "rewards_info", "start_time", "end_time", "school_name"));
        SECTIONS.put("experience", List.of("end_time", "start_time", "project_name", "description", "title"));
        SECTIONS.put("career", List.of("start_time", "end_time", "duty", "trade", "company", "title", "area"));
    }
    static final Set<String> STATUSES = Set.of("post", "viewed", "pass", "info", "notify", "deny");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    record Company(String id, String name, String logo, String type, String scale, String site, String trade, String address,
                   String des, String boon, String events, List<String> pictures, List<String> departments) {}

    /** Salaries in thousands; salaryEnd 0 means 面议. speedImage is null for jobs that are not on the 极速 tab. */
    record Job(String id, Company company, String name, String city, String type, String education, int salaryStart, int salaryEnd,
               String workYears, String department, int needNum, String dtUpdate, String boon, String des,
               String speedImage, String commission) {}

    static final class Cert {
        final String id;
        String name, image;

        Cert(String id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }

    record Collect(String id, String jobId) {}

    static final class User {
        final int id;
        final String mobile, token;
        String pwd, userName = "", sex = "", avatar = "", evaluation = "", resumeAvatar = "";
        boolean proxyApplied;
        final Map<String, String> basic = new LinkedHashMap<>(), intension = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();
        final List<Cert> certs = new ArrayList<>();
        final Map<String, Collect> collects = new LinkedHashMap<>();
        /** Job id to the application's timeline, oldest entry first; the last entry's status is the current one. */
        final Map<String, List<Map<String, String>>> applications = new LinkedHashMap<>();

        User(int id, String mobile, String pwd) {
            this.id = id;
            this.mobile = mobile;
            this.pwd = pwd;
            this.token = tokenFor(mobile);
            for (String k : BASIC) basic.put(k, "");
            for (String k : INTENSION) intension.put(k, "");
        }

        String cvId() {
            return String.valueOf(1000 + id);
        }

        /** What /post-resume (errorcode 10) and /application-proxy-user (errorcode 50) require: a name on the résumé. */
        boolean resumeComplete() {
            return !basic.get("name").isBlank();
        }

        /** The newest entry of an application's timeline. */
        Map<String, String> last(String jobId) {
            List<Map<String, String>> t = applications.get(jobId);
            return t.get(t.size() - 1);
        }

        String status(String jobId) {
            return last(jobId).get("status");
        }
    }

    final Map<String, String> educationLevels = new LinkedHashMap<>(), jobTypes = new LinkedHashMap<>();
    final List<String> hotCities = new ArrayList<>(), hotJobs = new ArrayList<>();
    final Map<String, Company> companies = new LinkedHashMap<>();
    /** Newest first, the order of /home. */
    final List<Job> jobs = new ArrayList<>();
    final Map<String, Job> jobById = new HashMap<>();
    final List<Map<String, String>> top500 = new ArrayList<>();
    final Map<String, User> usersByMobile = new HashMap<>(), usersByToken = new HashMap<>();
    private int nextCertId = 1, nextCollectId = 1;

    @SuppressWarnings("unchecked")
    Store(String seedJson) {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(seedJson);
        ((Map<String, Object>) seed.get("education_levels")).forEach((k, v) -> educationLevels.put(k, Json.text(v)));
        ((Map<String, Object>) seed.get("job_types")).forEach((k, v) -> jobTypes.put(k, Json.text(v)));
        ((List<Object>) seed.get("hot_cities")).forEach(c -> hotCities.add(Json.text(c)));
        ((List<Object>) seed.get("hot_jobs")).forEach(c -> hotJobs.add(Json.text(c)));
        for (Object o : (List<Object>) seed.get("companies")) {
            Map<String, Object> c = (Map<String, Object>) o;
            companies.put(str(c, "id"), new Company(str(c, "id"), str(c, "name"), image(str(c, "logo")), str(c, "type"),
                    str(c, "scale"), str(c, "site"), str(c, "trade"), str(c, "address"), str(c, "des"), str(c, "boon"),
                    str(c, "events"), strings(c.get("pictures")).stream().map(Store::image).toList(),
                    strings(c.get("departments"))));
        }
        for (Object o : (List<Object>) seed.get("jobs")) {
            Map<String, Object> j = (Map<String, Object>) o;
            Map<String, Object> speed = (Map<String, Object>) j.get("speed");
            Job job = new Job(str(j, "id"), companies.get(str(j, "company")), str(j, "name"), str(j, "city"), str(j, "type"),
                    str(j, "education"), num(j, "salary_start"), num(j, "salary_end"), str(j, "work_years"), str(j, "department"),
                    num(j, "need_num"), str(j, "dt_update"), str(j, "boon"), str(j, "des"),
                    speed == null ? null : image(str(speed, "image")), speed == null ? "0" : str(speed, "commission"));
            jobs.add(job);
            jobById.put(job.id(), job);
        }
        jobs.sort(Comparator.comparing(Job::dtUpdate).thenComparing(Job::id).reversed());
        for (Object o : (List<Object>) seed.get("top500")) {
            Map<String, Object> t = (Map<String, Object>) o;
            top500.add(Map.of("name", str(t, "name"), "logo", image(str(t, "logo")), "url", str(t, "url")));
        }
        for (Object o : (List<Object>) seed.get("users")) loadUser((Map<String, Object>) o);
    }

    @SuppressWarnings("unchecked")
    private void loadUser(Map<String, Object> u) {
        User user = addUser(str(u, "mobile"), str(u, "pwd"));
        user.userName = str(u, "user_name");
        user.sex = str(u, "sex");
        user.avatar = image(str(u, "avatar"));
        user.proxyApplied = Boolean.TRUE.equals(u.get("proxy_applied"));
        Map<String, Object> cv = (Map<String, Object>) u.get("resume");
        setFields(user.basic, BASIC, cv.get("basic"));
        user.resumeAvatar = image(str((Map<String, Object>) cv.get("basic"), "avatar"));
        setFields(user.intension, INTENSION, cv.get("intension"));
        for (String section : SECTIONS.keySet()) setSection(user, section, cv.getOrDefault(section, List.of()));
        for (Object c : (List<Object>) cv.get("certificate")) {
            addCert(user, str((Map<String, Object>) c, "certificate_name"), image(str((Map<String, Object>) c, "certificate_image")));
        }
        user.evaluation = str((Map<String, Object>) cv.get("extra"), "description");
        for (String jobId : strings(u.get("collects"))) toggleCollect(user, jobId);
        for (Object o : (List<Object>) u.get("applications")) {
            Map<String, Object> a = (Map<String, Object>) o;
            List<Map<String, String>> timeline = new ArrayList<>();
            for (Object e : (List<Object>) a.get("timeline")) {
                Map<String, String> entry = new LinkedHashMap<>();
                ((Map<String, Object>) e).forEach((k, v) -> entry.put(k, Json.text(v)));
                timeline.add(entry);
            }
            user.applications.put(str(a, "job"), timeline);
        }
    }

    User addUser(String mobile, String pwd) {
        User u = new User(usersByMobile.size() + 1, mobile, pwd);
        usersByMobile.put(mobile, u);
        usersByToken.put(u.token, u);
        return u;
    }

    /** Stable across restarts, so the token the app saved keeps working: a hash of the mobile, hex digits only. */
    static String tokenFor(String mobile) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("fesco-stand-in:" + mobile).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(h, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Replaces the listed keys of target from a JSON object; missing keys become "". */
    @SuppressWarnings("unchecked")
    static void setFields(Map<String, String> target, List<String> keys, Object json) {
        if (!(json instanceof Map)) throw new IllegalArgumentException("expected a JSON object");
        for (String k : keys) target.put(k, Json.text(((Map<String, Object>) json).get(k)));
    }

    /** Replaces a list section from a JSON array; all-empty rows (the client's "deleted the last entry") are dropped. */
    static void setSection(User u, String section, Object json) {
        if (!(json instanceof List<?> list)) throw new IllegalArgumentException("expected a JSON array");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Object o : list) {
            Map<String, String> row = new LinkedHashMap<>();
            setFields(row, SECTIONS.get(section), o);
            if (row.values().stream().anyMatch(v -> !v.isBlank())) rows.add(row);
        }
        if (rows.isEmpty()) u.sections.remove(section);
        else u.sections.put(section, rows);
    }

    void addCert(User u, String name, String image) {
        u.certs.add(new Cert(String.valueOf(nextCertId++), name, image));
    }

    /** Returns true when the job is collected afterwards. */
    boolean toggleCollect(User u, String jobId) {
        if (u.collects.remove(jobId) != null) return false;
        u.collects.put(jobId, new Collect(String.valueOf(nextCollectId++), jobId));
        return true;
    }

    /** Records a delivery: the application's timeline starts with "post". */
    static void addApplication(User u, Job job) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("status", "post");
        entry.put("time", now());
        u.applications.put(job.id(), new ArrayList<>(List.of(entry)));
    }

    /** /search: every given filter must hold. Salary bounds come in yuan, jobs store thousands. */
    List<Job> search(Map<String, String> p) {
        // The keyword may be a work-type shortcut ("全职", "实习/兼职") that the app sends when a filter follows it.
        List<String> keywords = Arrays.stream(p.getOrDefault("job_name", "").split("/")).map(String::trim)
                .filter(k -> !k.isEmpty()).toList();
        String city = p.getOrDefault("job_city", "");
        Set<String> types = jobTypeCodes(p.getOrDefault("job_type", ""));
        String edu = p.getOrDefault("education", "");
        Integer from = intOrNull(p.get("salary_start")), to = intOrNull(p.get("salary_end"));
        List<Job> out = new ArrayList<>();
        for (Job j : jobs) {
            if (!keywords.isEmpty() && keywords.stream().noneMatch(k -> j.name().contains(k)
                    || j.company().name().contains(k) || jobTypes.get(j.type()).contains(k))) continue;
            if (!city.isEmpty() && !city.equals("不限") && !city.equals(j.city())) continue;
            if (!types.isEmpty() && !types.contains(j.type())) continue;
            if (edu.matches("[2-6]") && !edu.equals(j.education())) continue;
            if (from != null && to != null) {
                boolean negotiable = from == 0 && to == 0;
                if (negotiable != (j.salaryEnd() == 0)) continue;
                if (!negotiable && !(j.salaryStart() * 1000 < to && j.salaryEnd() * 1000 > from)) continue;
            }
            out.add(j);
        }
        return out;
    }

    /** A job_type value: one code, or a list literal such as ['parttime','intern']. */
    static Set<String> jobTypeCodes(String value) {
        String v = value.trim();
        if (v.startsWith("[") && v.endsWith("]")) v = v.substring(1, v.length() - 1);
        Set<String> codes = new HashSet<>();
        for (String part : v.split(",")) {
            String code = part.trim().replaceAll("^['\"]|['\"]$", "").trim();
            if (!code.isEmpty()) codes.add(code);
        }
        return codes;
    }

    /** Jobs matching the résumé's expected title, city or trade; the latest jobs when nothing matches. */
    List<Job> recommend(User u) {
        if (u == null) return jobs;
        String title = u.intension.get("title"), area = u.intension.get("area"), trade = u.intension.get("trade");
        List<Job> out = jobs.stream().filter(j -> (!title.isBlank() && j.name().contains(title))
                || (!area.isBlank() && j.city().equals(area))
                || (!trade.isBlank() && j.company().trade().equals(trade))).toList();
        return out.isEmpty() ? jobs : out;
    }

    static Integer intOrNull(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String image(String file) {
        return file.isEmpty() ? "" : "images/" + file;
    }

    private static String str(Map<String, Object> m, String k) {
        return Json.text(m.get(k));
    }

    private static int num(Map<String, Object> m, String k) {
        return Integer.parseInt(str(m, k));
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object list) {
        return list == null ? List.of() : ((List<Object>) list).stream().map(Json::text).toList();
    }
}
