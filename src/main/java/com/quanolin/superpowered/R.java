package com.quanolin.superpowered;

public final class R {
}
