package com.hp.hpl.sparta;

class a_2 implements n_2, l_2
{
    private d_2 d = null;
    private final c_2 e = new c_2();
    private n_2 f = null;
    private final m_2 c;

    public a_2()
    {
      this(null);
    }

    public a_2(m_2 errorHandler)
    {
      // A null handler falls back to n_2.a, so c is never null.
      this.c = (errorHandler == null ? n_2.a : errorHandler);
    }

    public void a()
    {
    }

    public void b(n_2 in)
    {
      this.f = in;
      this.e.r(in.toString());
    }

    public void c(char[] buf, int offset, int len)
    {
      // Requires a prior e(). With no current element this throws NullPointerException.
      d_2 currentElem = this.d;
      if ((currentElem.u() instanceof s_2)) {
        ((s_2)currentElem.u()).o(buf, offset, len);
      }
      else {
        currentElem.p(new s_2(new String(buf, offset, len)));
      }
    }

    public void d(d_2 elem)
    {
      this.d = this.d.d();
    }

    public void e(d_2 elem)
    {
      if (this.d == null)
        this.e.q(elem);
      else {
        this.d.o(elem);
      }
      this.d = elem;
    }

    public void f()
    {
    }

    public c_2 g() {
      return this.e;
    }

    public String toString() {
      // Returns null until b() has been called.
      return this.f != null ? "BuildDoc: " + this.f.toString() : null;
    }
}
