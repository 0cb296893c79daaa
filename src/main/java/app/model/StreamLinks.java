/*
 * Holds up to eight link strings in numbered slots, each reachable directly through its public
 * field or through its getter and setter. Nothing validates or fills the slots, so an unset slot
 * stays null.
 */
package app.model;

public final class StreamLinks {
    /**
     * The slots are independent: setting one never touches another, and nothing records how many
     * are filled.
     */
    public String link1;
    public String link2;
    public String link3;
    public String link4;
    public String link5;
    public String link6;
    public String link7;
    public String link8;

    public final String getLink6() {
        return this.link6;
    }

    public final String getLink5() {
        return this.link5;
    }

    public final String getLink2() {
        return this.link2;
    }

    public final String getLink3() {
        return this.link3;
    }

    public final String getLink1() {
        return this.link1;
    }

    public final String getLink8() {
        return this.link8;
    }

    public final String getLink4() {
        return this.link4;
    }

    public final String getLink7() {
        return this.link7;
    }

    /**
     * Setters and direct field writes change the same field, so a value set either way is seen by
     * both paths.
     */
    public final void setLink6(String link) {
        this.link6 = link;
    }

    public final void setLink5(String link) {
        this.link5 = link;
    }

    public final void setLink2(String link) {
        this.link2 = link;
    }

    public final void setLink3(String link) {
        this.link3 = link;
    }

    public final void setLink1(String link) {
        this.link1 = link;
    }

    public final void setLink8(String link) {
        this.link8 = link;
    }

    public final void setLink4(String link) {
        this.link4 = link;
    }

    public final void setLink7(String link) {
        this.link7 = link;
    }
}
