/*
 * The API server stand-in's paths, one class an area.
 */
package stub.server;

public class Routes {
    /** CommonRequest.token's path, the one path served without an access token. */
    public static final String TOKEN_PATH = "sabc";

    static void registerAll(ApiServer server) {
        CommonRoutes.register(server);
        AccountRoutes.register(server);
        TeacherRoutes.register(server);
        CourseRoutes.register(server);
        WalletRoutes.register(server);
        LiveRoutes.register(server);
        ChatRoutes.register(server);
        CircleRoutes.register(server);
        LessonRoutes.register(server);
        TranslationRoutes.register(server);
        HomeRoutes.register(server);
    }
}
