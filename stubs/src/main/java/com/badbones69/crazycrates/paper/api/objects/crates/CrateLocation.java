// Stand-in for CrazyCrates' CrateLocation: where a crate stands; here only which crate it is.
package com.badbones69.crazycrates.paper.api.objects.crates;

import com.badbones69.crazycrates.paper.api.objects.Crate;

public class CrateLocation {

    private final Crate crate;

    public CrateLocation(Crate crate) {
        this.crate = crate;
    }

    public Crate getCrate() {
        return crate;
    }
}
