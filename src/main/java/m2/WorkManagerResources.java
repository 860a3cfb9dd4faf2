package m2;

/**
 * Resources holder.
 */
public abstract class WorkManagerResources {
    /**
     * Resource used to enable AlarmService.
     */
    public static int enable_system_alarm_service_default = R.bool.enable_system_alarm_service_default;
    /**
     * Resource used to enable ForegroundService.
     */
    public static int enable_system_foreground_service_default = R.bool.enable_system_foreground_service_default;
    /**
     * Resource used to enable JobService.
     */
    public static int enable_system_job_service_default = R.bool.enable_system_job_service_default;
    /**
     * Resource used to test the configuration.
     */
    public static int workmanager_test_configuration = R.bool.workmanager_test_configuration;
    
}
