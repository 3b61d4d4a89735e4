package zalravo.in.rguhs.models;

/**
 * One entry of APP_SETTINGS/STATIC_VALUES/COLLEGE_LIST_V2, read with getValue(CollegeModel.class).
 * The feeds tab only counts the entries, so none of their fields is read yet.
 */
public class CollegeModel {
}
