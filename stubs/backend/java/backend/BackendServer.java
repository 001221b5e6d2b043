// Stand-in for the app's backend server, its SMS gateway and its image object store: the HTTP API
// the app calls (jobs, companies, account, résumé, records, version check), the SMS codes printed on
// the console, the uploaded pictures, placeholder images and the update download, all on 127.0.0.1.
package backend;

import backend.Store.Cert;
import backend.Store.Collect;
import backend.Store.Company;
import backend.Store.Job;
import backend.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static backend.Json.obj;

public final class BackendServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String NAME = "[A-Za-z0-9][A-Za-z0-9._-]*";
    /** The /message/resume-{list} tabs and the statuses each shows (the URL names do not match the tab titles). */
    private static final Map<String, Set<String>> TABS = Map.of("allstatus", Store.STATUSES, "viewed", Set.of("viewed"),
            "communicated", Set.of("pass", "info"), "passed", Set.of("notify"), "improper", Set.of("deny"));

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private record Route(String method, String[] segments, Handler handler) {}

    private record Raw(int code, String type, byte[] body) {}

    /** An app-level refusal: answered with HTTP 200 and this body. */
    private static final class Rejected extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Map<String, Object> body;

        Rejected(Map<String, Object> body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    /** One request: parameters from `name-{value}` path segments, then from the form body (parsed on first use). */
    private final class Req {
        final Map<String, String> path;
        final byte[] body;
        final String base;
        private Map<String, String> form;

        Req(Map<String, String> path, byte[] body, String host) {
            this.path = path;
            this.body = body;
            this.base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
        }

        Map<String, String> params() {
            if (form == null) {
                form = new HashMap<>();
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            return form;
        }

        String get(String key) {
            String v = path.get(key);
            return v != null ? v : params().getOrDefault(key, "");
        }

        int num(String key, int fallback) {
            Integer v = Store.intOrNull(get(key));
            return v == null ? fallback : v;
        }

        /** Absolute URL for a stored image path ("images/…" or "oss/…"); "" stays "" (no image). */
        String url(String relative) {
            return relative.isEmpty() ? "" : base + relative;
        }

        User user() {
            User u = userOrNull();
            if (u == null) throw new Rejected(fail("请先登录", "data", List.of()));
            return u;
        }

        User userOrNull() {
            return store.usersByToken.get(get("token"));
        }
    }

    private final Path dir;
    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Req> lastRequests = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String newestVersion;

    private BackendServer(Path dir, int port) throws IOException {
        this.dir = dir;
        this.store = new Store(Files.readString(dir.resolve("seed.json")));
        setNewestVersion(System.getProperty("backend.version", "1.0"));
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), reading seed.json and images/ from -Dbackend.dir (default stubs/backend). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(Path.of(System.getProperty("backend.dir", "stubs/backend")), port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code last "sent" by /sendsms for (mobile, key = register|forgetpwd) and not yet used, or null. */
    public String smsCode(String mobile, String key) {
        synchronized (store) {
            return smsCodes.get(mobile + "/" + key);
        }
    }

    /** The form fields of the last request to path (as "/search"), or null. */
    public Map<String, String> lastForm(String path) {
        Req req = lastRequests.get(path);
        return req == null ? null : req.params();
    }

    /** The version /get-version offers; "1.0" (the app's own versionName) means no update. */
    public void setNewestVersion(String version) {
        if (!version.matches(NAME)) throw new IllegalArgumentException("bad version: " + version);
        newestVersion = version;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Backend stand-in ready on http://127.0.0.1:" + s.port() + "/ (data from " + s.dir.toAbsolutePath().normalize() + ")");
    }

    // ---- plumbing ----

    private void route(String spec, Handler handler) {
        String[] parts = spec.split(" ", 2);
        routes.add(new Route(parts[0], segments(parts[1]), handler));
    }

    private static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            Raw reply;
            try {
                reply = dispatch(ex);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                reply = json(500, fail("服务器异常"));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code() + " (" + reply.body().length + " bytes)");
        }
    }

    private Raw dispatch(HttpExchange ex) throws IOException {
        String[] actual = segments(ex.getRequestURI().getPath());
        byte[] body = ex.getRequestBody().readAllBytes();
        for (Route route : routes) {
            Map<String, String> captured = match(route.segments(), actual);
            if (captured == null || !route.method().equals(ex.getRequestMethod())) continue;
            Req req = new Req(captured, body, ex.getRequestHeaders().getFirst("Host"));
            lastRequests.put(ex.getRequestURI().getPath(), req);
            Object result;
            try {
                synchronized (store) {
                    result = route.handler().handle(req);
                }
            } catch (Rejected r) {
                result = r.body;
            } catch (IllegalArgumentException e) {
                result = fail("参数格式错误");
            }
            return result instanceof Raw raw ? raw : json(200, result);
        }
        return json(404, fail("接口不存在"));
    }

    /** Template segments are literals or `prefix{name}`; returns the captured values, or null when the path does not fit. */
    private static Map<String, String> match(String[] template, String[] actual) {
        if (template.length != actual.length) return null;
        Map<String, String> captured = new HashMap<>();
        for (int i = 0; i < template.length; i++) {
            String t = template[i];
            int brace = t.indexOf('{');
            if (brace < 0) {
                if (!t.equals(actual[i])) return null;
            } else {
                if (!actual[i].startsWith(t.substring(0, brace))) return null;
                captured.put(t.substring(brace + 1, t.length() - 1), actual[i].substring(brace));
            }
        }
        return captured;
    }

    private static Raw json(int code, Object body) {
        return new Raw(code, JSON_TYPE, Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Raw file(byte[] bytes, String name) {
        if (bytes == null) return json(404, fail("文件不存在"));
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Raw(200, type, bytes);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> ok() {
        return obj("status", "success");
    }

    private static Map<String, Object> fail(String msg, Object... more) {
        Map<String, Object> m = obj("status", "fail", "msg", msg);
        m.putAll(obj(more));
        return m;
    }

    private static Map<String, Object> list(List<?> rows) {
        return obj("status", "success", "data", rows);
    }

    /** Rows [page*num, page*num+num) with a 0-based page. */
    private static <T> List<T> page(List<T> all, Req r, int defaultNum) {
        int num = Math.max(1, r.num("num", defaultNum));
        long from = (long) Math.max(0, r.num("page", 0)) * num;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + num));
    }

    /** The stored path of an uploaded object ("oss/{name}"). */
    private static String ossPath(String name) {
        if (!name.matches(NAME)) throw new Rejected(fail("图片名称无效"));
        return "oss/" + name;
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static boolean validPwd(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 16;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        Integer v = i < parts.length ? Store.intOrNull(parts[i].replaceAll("\\D", "")) : null;
        return v == null ? 0 : v;
    }

    // ---- job shapes ----

    /** The keys every job shape shares: salaries in thousands, job_type and education as their labels. */
    private Map<String, Object> jobBasics(Job j) {
        return obj("job_name", j.name(), "job_city", j.city(), "job_type", store.jobTypes.get(j.type()),
                "education_str", store.educationLevels.get(j.education()), "salary_start", String.valueOf(j.salaryStart()),
                "salary_end", String.valueOf(j.salaryEnd()), "dt_update", j.dtUpdate());
    }

    /** The shared JobItem row. */
    private Map<String, Object> jobItem(Req r, Job j) {
        Company c = j.company();
        Map<String, Object> m = obj("id", j.id());
        m.putAll(jobBasics(j));
        m.putAll(obj("company_logo", r.url(c.logo()), "scale_str", c.scale(), "company_name", c.name(), "boon", j.boon(),
                "trade", c.trade(), "work_years_str", j.workYears()));
        return m;
    }

    private Map<String, Object> jobList(Req r, List<Job> jobs) {
        return list(jobs.stream().map(j -> jobItem(r, j)).toList());
    }

    // ---- routes ----

    private void registerRoutes() {
        route("POST /auth/login", this::login);
        route("POST /sendsms", this::sendSms);
        route("POST /auth/register", this::register);
        route("POST /auth/forgetpwd", this::forgetPwd);
        route("POST /auth/editpwd", this::editPwd);
        route("POST /user-info/edit", this::editUserInfo);
        route("POST /user-info/avatar", r -> {
            r.user().avatar = ossPath(r.get("avatar"));
            return ok();
        });
        route("POST /get-version", this::version);

        route("GET /home/page-{page}/num-{num}/token-{token}", r -> jobList(r, page(store.jobs, r, 10)));
        route("POST /speed-job", this::speedJobs);
        route("POST /search", r -> jobList(r, page(store.search(r.params()), r, 10)));
        route("GET /hot_job/token-{token}", r -> list(store.hotJobs));
        route("GET /hot_city/token-{token}", r -> list(store.hotCities));
        route("GET /position-full/job-{id}/token-{token}", this::jobDetail);
        route("POST /recommend-job", r -> jobList(r, page(store.recommend(r.userOrNull()), r, 10)));
        route("GET /job_500company/page-{page}/num-{num}/token-{token}", r -> list(page(store.top500, r, 30).stream()
                .map(t -> obj("company_name", t.get("name"), "logo_mobile", r.url(t.get("logo")), "url", t.get("url"))).toList()));

        route("GET /company-full/info/company-{id}/token-{token}", r -> {
            Company c = company(r.get("id"));
            return obj("status", "success", "data", obj("company_logo", r.url(c.logo()), "company_type", c.type(),
                    "company_scale", c.scale(), "company_name", c.name(), "company_site", c.site(), "company_trade", c.trade()));
        });
        route("GET /company-full/company/company-{id}/token-{token}", r -> {
            Company c = company(r.get("id"));
            return obj("status", "success", "data", obj("company_des", c.des(), "company_address", c.address(), "boon", c.boon(),
                    "events", c.events(), "picture", c.pictures().stream().map(r::url).toList()));
        });
        route("POST /company-full/job", this::companyJobs);

        route("POST /add_or_del_collect", r -> {
            boolean collected = store.toggleCollect(r.user(), job(r.get("job_id")).id());
            return obj("status", "success", "data", obj("collect", collected ? "1" : "0"));
        });
        route("GET /view_collect/page-{page}/num-{num}/token-{token}", this::collections);
        route("POST /post-resume", this::postResume);
        route("GET /message/resume-{list}/page-{page}/num-{num}/token-{token}", this::applications);
        route("GET /message-full/job-{id}/token-{token}", r -> {
            List<Map<String, String>> timeline = r.user().applications.get(r.get("id"));
            return timeline == null ? fail("没有投递记录", "data", List.of()) : list(timeline);
        });
        route("GET /application-proxy-user/token-{token}", this::applyProxy);

        route("GET /resume-view/v1/cv-{cv}/token-{token}", this::resume);
        route("POST /resume-edit-basic", r -> {
            User u = r.user();
            Store.setFields(u.basic, Store.BASIC, Json.parse(r.get("basic")));
            // the registration profile names an account that has no name or sex yet
            if (u.userName.isEmpty()) u.userName = u.basic.get("name");
            if (u.sex.isEmpty()) u.sex = u.basic.get("gender");
            return ok();
        });
        route("POST /resume-edit-expect", r -> {
            Store.setFields(r.user().intension, Store.INTENSION, Json.parse(r.get("expect")));
            return ok();
        });
        for (String section : Store.SECTIONS.keySet()) {
            route("POST /resume-edit-" + section, r -> {
                Store.setSection(r.user(), section, Json.parse(r.get(section)));
                return ok();
            });
        }
        route("POST /resume-edit-evaluation", r -> {
            User u = r.user();
            if (r.get("description").isBlank()) return fail("请填写自我评价");
            u.evaluation = r.get("description");
            return ok();
        });
        route("POST /resume-edit-avatar", r -> {
            r.user().resumeAvatar = ossPath(r.get("avatar"));
            return ok();
        });
        route("POST /resume-edit-certificate", this::addCertificate);
        route("PUT /resume-edit-certificate", this::editCertificate);
        route("DELETE /resume-del-certificate/cert-{id}/token-{token}", r ->
                r.user().certs.removeIf(c -> c.id.equals(r.get("id"))) ? ok() : fail("证书不存在"));

        route("PUT /oss/{name}", r -> {
            if (!r.get("name").matches(NAME)) return json(400, fail("对象名称无效"));
            objects.put(r.get("name"), r.body);
            return obj("status", "success", "url", r.url(ossPath(r.get("name"))));
        });
        route("GET /oss/{name}", r -> file(objects.get(r.get("name")), r.get("name")));
        route("GET /images/{file}", r -> {
            Path f = dir.resolve("images").resolve(r.get("file"));
            return file(r.get("file").matches(NAME) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null, r.get("file"));
        });
        route("GET /download/{file}", r -> {
            String apk = "fesco-" + newestVersion + ".apk";
            return file(r.get("file").equals(apk) ? ("FESCO 招聘 " + newestVersion + " (APK placeholder from the backend stand-in)\n")
                    .getBytes(StandardCharsets.UTF_8) : null, apk);
        });
    }

    private Company company(String id) {
        Company c = store.companies.get(id);
        if (c == null) throw new Rejected(fail("企业不存在"));
        return c;
    }

    private Job job(String id) {
        Job j = store.jobById.get(id);
        if (j == null) throw new Rejected(fail("职位不存在"));
        return j;
    }

    // ---- A. account ----

    private Object login(Req r) {
        User u = store.usersByMobile.get(r.get("mobile"));
        if (u == null || !u.pwd.equals(r.get("pwd"))) return fail("手机号或密码错误");
        // school/major come from the last education entry, the one matching the highest degree.
        List<Map<String, String>> edu = u.sections.getOrDefault("education", List.of());
        Map<String, String> last = edu.isEmpty() ? Map.of() : edu.get(edu.size() - 1);
        return obj("status", "success", "token", u.token, "data", obj("cv_name", u.basic.get("name"), "job_id", "",
                "user_name", u.userName, "school", last.getOrDefault("school", ""), "major", last.getOrDefault("major", ""),
                "sex", u.sex, "edu", u.basic.get("education"), "avatar", r.url(u.avatar)));
    }

    private Object sendSms(Req r) {
        String mobile = r.get("mobile"), key = r.get("key");
        if (!key.equals("register") && !key.equals("forgetpwd")) return fail("参数错误");
        if (!validMobile(mobile)) return fail("手机号格式错误");
        boolean known = store.usersByMobile.containsKey(mobile);
        if (key.equals("register") && known) return fail("该手机号已注册");
        if (key.equals("forgetpwd") && !known) return fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile + "/" + key, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return obj("status", "success", "msg", "验证码已发送");
    }

    private Object register(Req r) {
        String mobile = r.get("mobile"), pwd = r.get("pwd");
        if (!validMobile(mobile)) return fail("手机号格式错误");
        if (store.usersByMobile.containsKey(mobile)) return fail("该手机号已注册");
        if (!validPwd(pwd)) return fail("密码长度应为6-16位");
        if (!smsCodes.remove(mobile + "/register", r.get("code"))) return fail("验证码错误");
        return obj("status", "success", "token", store.addUser(mobile, pwd).token);
    }

    private Object forgetPwd(Req r) {
        User u = store.usersByMobile.get(r.get("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!validPwd(r.get("pwd"))) return fail("密码长度应为6-16位");
        if (!smsCodes.remove(u.mobile + "/forgetpwd", r.get("code"))) return fail("验证码错误");
        u.pwd = r.get("pwd");
        return ok();
    }

    private Object editPwd(Req r) {
        User u = r.user();
        if (!u.pwd.equals(r.get("oldpwd"))) return fail("原密码错误");
        if (!validPwd(r.get("pwd"))) return fail("密码长度应为6-16位");
        u.pwd = r.get("pwd");
        return ok();
    }

    private Object editUserInfo(Req r) {
        User u = r.user();
        String sex = r.get("sex");
        if (!sex.isEmpty() && !sex.equals("男") && !sex.equals("女")) return fail("性别只能是男或女");
        if (!r.get("avatar").isEmpty()) u.avatar = ossPath(r.get("avatar"));
        u.userName = r.get("user_name");
        if (!sex.isEmpty()) u.sex = sex;
        return ok();
    }

    private Object version(Req r) {
        String newest = newestVersion;
        boolean update = compareVersions(newest, r.get("Version")) > 0;
        return obj("status", "success", "data", obj("isupdate", update ? "1" : "0",
                "update_url", update ? r.base + "download/fesco-" + newest + ".apk" : "", "version", newest));
    }

    // ---- B. jobs ----

    private Object speedJobs(Req r) {
        Set<String> types = Store.jobTypeCodes(r.get("job_type"));
        List<Job> jobs = store.jobs.stream().filter(j -> j.speedImage() != null && (types.isEmpty() || types.contains(j.type()))).toList();
        return list(page(jobs, r, 10).stream().map(j -> {
            Map<String, Object> m = jobItem(r, j);
            m.put("speed_image", r.url(j.speedImage()));
            m.put("need_num", String.valueOf(j.needNum()));
            m.put("commission", j.commission());
            return m;
        }).toList());
    }

    private Object jobDetail(Req r) {
        Job j = job(r.get("id"));
        Company c = j.company();
        User u = r.userOrNull();
        Map<String, Object> m = jobBasics(j);
        m.putAll(obj("position_des", j.des(), "boom", j.boon(), "trade", c.trade(), "scale_str", c.scale(),
                "collect", u != null && u.collects.containsKey(j.id()) ? "1" : "0",
                "resume_post", u != null && u.applications.containsKey(j.id()) ? "1" : "0",
                "need_num", String.valueOf(j.needNum()), "company_logo", r.url(c.logo()), "company_type", c.type(),
                "company_name", c.name(), "company_address", c.address(), "company_id", c.id()));
        return obj("status", "success", "data", m);
    }

    // ---- C. company ----

    private Object companyJobs(Req r) {
        Company c = store.companies.values().stream()
                .filter(x -> x.id().equals(r.get("company_id")) || x.name().equals(r.get("company_name")))
                .findFirst().orElseThrow(() -> new Rejected(fail("企业不存在")));
        String department = r.get("job_type");
        boolean all = department.isEmpty() || department.equals("全部");
        List<Job> jobs = store.jobs.stream().filter(j -> j.company() == c && (all || j.department().equals(department))).toList();
        List<String> departments = new ArrayList<>(List.of("全部"));
        departments.addAll(c.departments());
        return obj("status", "success", "data", obj("department", departments, "job", page(jobs, r, 1000).stream().map(j -> {
            Map<String, Object> m = obj("job_id", j.id());
            m.putAll(jobBasics(j));
            m.putAll(obj("need_num", String.valueOf(j.needNum()), "department", j.department()));
            return m;
        }).toList()));
    }

    // ---- D. collect, apply, records ----

    private Object collections(Req r) {
        List<Collect> newestFirst = new ArrayList<>(r.user().collects.values());
        Collections.reverse(newestFirst);
        return list(page(newestFirst, r, 10).stream().map(c -> {
            Map<String, Object> m = jobItem(r, store.jobById.get(c.jobId()));
            m.put("jobid", m.remove("id"));
            m.put("collection_id", c.id());
            return m;
        }).toList());
    }

    private Object postResume(Req r) {
        User u = r.user();
        Job j = job(r.get("job_id"));
        if (u.applications.containsKey(j.id())) return fail("职位已投递", "data", obj("errorcode", "20"));
        if (!u.resumeComplete()) return fail("简历不完整", "data", obj("errorcode", "10"));
        Store.addApplication(u, j);
        return ok();
    }

    private Object applications(Req r) {
        User u = r.user();
        Set<String> statuses = TABS.get(r.get("list"));
        if (statuses == null) return fail("参数错误", "data", List.of());
        Comparator<String> byLastUpdate = Comparator.comparing(id -> u.last(id).get("time"));
        List<String> rows = u.applications.keySet().stream()
                .filter(id -> statuses.contains(u.status(id))).sorted(byLastUpdate.reversed()).toList();
        return list(page(rows, r, 10).stream().map(id -> {
            Job j = store.jobById.get(id);
            Map<String, Object> m = jobItem(r, j);
            m.put("job_id", m.remove("id"));
            m.put("status", u.status(id));
            m.put("company_type", j.company().type());
            m.put("dt_update", u.last(id).get("time"));
            return m;
        }).toList());
    }

    private Object applyProxy(Req r) {
        User u = r.user();
        if (u.proxyApplied) return fail("您已申请，请不要重复提交", "data", obj("errorcode", "20"));
        if (!u.resumeComplete()) return fail("简历不完整", "data", obj("errorcode", "50"));
        u.proxyApplied = true;
        return obj("status", "success", "data", obj("errorcode", "0"));
    }

    // ---- E. résumé ----

    private Object resume(Req r) {
        User u = r.user();
        Map<String, Object> basic = new LinkedHashMap<>(u.basic);
        basic.put("avatar", r.url(u.resumeAvatar));
        Map<String, Object> cv = obj("basic", basic, "intension", u.intension);
        cv.putAll(u.sections);
        if (!u.certs.isEmpty()) {
            cv.put("certificate", u.certs.stream()
                    .map(c -> obj("id", c.id, "certificate_name", c.name, "certificate_image", r.url(c.image))).toList());
        }
        cv.put("extra", obj("description", u.evaluation));
        return obj("status", "success", "data", obj("id", u.cvId(), "candidate_cv", cv));
    }

    private Object addCertificate(Req r) {
        User u = r.user();
        if (!r.get("cv_id").equals(u.cvId())) return fail("简历不存在");
        if (r.get("certificate_name").isBlank()) return fail("请填写证书名称");
        if (u.certs.size() >= 5) return fail("最多添加5个证书");
        store.addCert(u, r.get("certificate_name"), ossPath(r.get("certificate_image")));
        return ok();
    }

    private Object editCertificate(Req r) {
        User u = r.user();
        Cert c = u.certs.stream().filter(x -> x.id.equals(r.get("certificate_id"))).findFirst().orElse(null);
        if (c == null) return fail("证书不存在");
        if (r.get("certificate_name").isBlank()) return fail("请填写证书名称");
        if (!r.get("certificate_image").isEmpty()) c.image = ossPath(r.get("certificate_image"));
        c.name = r.get("certificate_name");
        return ok();
    }
}
