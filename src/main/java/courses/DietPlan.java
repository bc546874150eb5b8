/*
 * Holds one plan's display fields and raw JSON as an immutable value that the course adapters read
 * through getters. Nothing is parsed or checked here, so any field except goals may be null.
 */
package courses;

import java.util.ArrayList;

/**
 * One plan of the course list: what a plan row shows (name, cover, description, a heading over
 * it, author, quote and goals) and the plan's raw JSON.
 */
public class DietPlan {
    private final String name;
    private final String packageName;
    private final String coverImage;
    private final String description;
    private final String heading;
    private final String author;
    private final String quote;
    private final ArrayList<String> goals;
    private final String json;

    public DietPlan(String name, String packageName, String coverImage, String description, String heading,
                    String author, String quote, ArrayList<String> goals, String json) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.description = description;
        this.heading = heading;
        this.author = author;
        this.quote = quote;
        // A null goal list becomes an empty one, so callers can iterate getGoals without a null
        // check.
        this.goals = goals != null ? goals : new ArrayList<String>();
        this.json = json;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }

    public String getAuthor() {
        return author;
    }

    public String getQuote() {
        return quote;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this plan's goals.
     */
    public ArrayList<String> getGoals() {
        return goals;
    }

    /**
     * The unparsed JSON the plan was built from, kept beside the extracted fields.
     */
    public String getJson() {
        return json;
    }
}
